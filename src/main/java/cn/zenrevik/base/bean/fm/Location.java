package cn.zenrevik.base.bean.fm;

/**
 * A place whose local radio stations can be listed.
 */
public class Location {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
