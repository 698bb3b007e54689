package cn.zenrevik.mod.audioeffect.supersound.bean;

/**
 * One super sound (galaxy) effect: its engine id and name.
 */
public class KwSuperSoundItem {
    public int id;
    public String name;

    public KwSuperSoundItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
