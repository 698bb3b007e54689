package cn.zenrevik.unkeep.mod.playcontrol;

/**
 * The play addresses of music videos: the qualities a video is offered in, by the names the server
 * lists them under.
 */
public final class MVAntistealing {

    private MVAntistealing() {
    }

    public enum Quality {
        LOW("MP4"),
        HIGH("MP4UL"),
        BD("MP4BD");

        private final String name;

        Quality(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
