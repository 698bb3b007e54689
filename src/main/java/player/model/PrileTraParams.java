package player.model;

import java.util.List;

/**
 * One tab of the children's zone recommendation: its label and the cards under it.
 */
public class PrileTraParams {
    private String label;
    private List<Item> childDataList;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<Item> getChildDataList() {
        return childDataList;
    }

    public void setChildDataList(List<Item> childDataList) {
        this.childDataList = childDataList;
    }

    /**
     * One card: the id (numeric text), title and image of an album; type 1 marks a
     * recommendation.
     */
    public static class Item {
        private String id;
        private String title;
        private String img;
        private int type;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
