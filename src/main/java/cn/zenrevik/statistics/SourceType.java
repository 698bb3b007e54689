package cn.zenrevik.statistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Where a page or song was reached from, as a chain of named nodes from the app root, e.g.
 * "车载6_0->曲库->数字专辑". Statistics report the chain as a path, and songs keep it as psrc.
 */
public class SourceType implements Serializable {

    private static final long serialVersionUID = 1L;

    static final String SEPARATOR = "->";

    static final String VIP_SONG_LIST = "VIP歌单";

    public static final SourceType ROOT = new SourceType("车载6_0");

    private final List<String> nodes = new ArrayList<>();

    public SourceType(String typeName) {
        if (typeName != null && !typeName.isEmpty()) {
            nodes.add(typeName);
        }
    }

    public SourceType(SourceType other) {
        if (other != null) {
            nodes.addAll(other.nodes);
        }
    }

    /** A copy of the given chain, or the root when there is none, ready for more nodes. */
    public static SourceType makeSourceTypeWithRoot(SourceType sourceType) {
        return new SourceType(sourceType != null && !sourceType.nodes.isEmpty() ? sourceType : ROOT);
    }

    /** The chain of a page opened from a scheme link: the root, then the page. */
    public static SourceType getSchemePath(String pageName) {
        return new SourceType(ROOT).appendChild(pageName);
    }

    /** A name that can stand as a node: null becomes empty, separators become spaces. */
    public static String makeNoEmptyStr(String name) {
        return name == null ? "" : name.replace(SEPARATOR, " ");
    }

    public static boolean isVIPPaySongList(String psrc) {
        return psrc != null && psrc.contains(VIP_SONG_LIST);
    }

    public SourceType appendChild(String name) {
        if (name != null && !name.isEmpty()) {
            nodes.add(name);
        }
        return this;
    }

    /** The name of the first node. */
    public String getTypeName() {
        return nodes.isEmpty() ? "" : nodes.get(0);
    }

    public String generatePath() {
        return generatePath(true);
    }

    /** The nodes joined with "->", with or without the first (root) node. */
    public String generatePath(boolean withRoot) {
        StringBuilder sb = new StringBuilder();
        for (int i = withRoot ? 0 : 1; i < nodes.size(); i++) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(nodes.get(i));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return generatePath();
    }
}
