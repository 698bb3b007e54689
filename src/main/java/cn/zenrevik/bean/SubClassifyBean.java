package cn.zenrevik.bean;

import java.io.Serializable;

/**
 * A sub-category of books; its books are listed by id.
 */
public class SubClassifyBean implements Serializable {
    public int id;
    public String className;
}
