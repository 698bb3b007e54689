package app.lanvotec;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

/**
 * Moves one reflected field of bean into a ContentValues column and back from a Cursor. Reflection
 * access errors propagate to the caller.
 */
public interface FieldBinder
{
    /**
     * 将字段值序列化到ContentValues中
     */
    public boolean writeField(ContentValues cv, Object bean, Field field)
            throws IllegalArgumentException, IllegalAccessException;
    
    /**
     * 从Cursor反序列化字段值
     */
    public boolean readField(Cursor c, Object bean, Field field)
            throws IllegalArgumentException, IllegalAccessException;
}
