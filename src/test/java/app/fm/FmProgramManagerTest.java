/*
 * Checks that findOnAir returns the index of the last programme whose start time of day has
 * passed. Unparseable times are passed over, and the result is -1 before the first start or for an
 * empty list.
 */
package app.fm;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import cn.zenrevik.base.bean.fm.FmProgramData;

public class FmProgramManagerTest {

    /**
     * Builds a programme with only its start time set, writing the startTime field by reflection.
     */
    private static FmProgramData.FmProgram program(String start) throws Exception {
        FmProgramData.FmProgram program = new FmProgramData.FmProgram();
        Field field = FmProgramData.FmProgram.class.getDeclaredField("startTime");
        field.setAccessible(true);
        field.set(program, start);
        return program;
    }

    private static long at(int hour, int minute) {
        // Today's date at the given hour and minute; seconds and milliseconds keep the current
        // time's values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void theLastProgrammeStartedIsOnAir() throws Exception {
        List<FmProgramData.FmProgram> list = new ArrayList<>();
        list.add(program("06:00"));
        list.add(program("bad"));
        list.add(program("09:00"));
        list.add(program("12:00"));
        // At 10:15 the 09:00 programme at index 2 is on air, and "bad" at index 1 is passed over.
        assertEquals(2, FmProgramManager.findOnAir(list, at(10, 15)));
        // At 23:59 the 12:00 programme, index 3, is still the last one started.
        assertEquals(3, FmProgramManager.findOnAir(list, at(23, 59)));
        // At 5:59 no programme has started yet.
        assertEquals(-1, FmProgramManager.findOnAir(list, at(5, 59)));
        assertEquals(-1, FmProgramManager.findOnAir(new ArrayList<>(), at(10, 0)));
    }
}
