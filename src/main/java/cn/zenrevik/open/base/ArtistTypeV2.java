/*
 * Lists artist categories, and each constant overrides getCode and getName to return a fixed
 * number and a Chinese label. Declaration order does not follow the codes, because the region-wide
 * "all" entries are declared before their male, female and group entries. Callers must therefore
 * match on getCode rather than ordinal().
 */
package cn.zenrevik.open.base;

public enum ArtistTypeV2 {
    /**
     * 无效类型
     */
    Invalid {
        // Placeholder entry: code -1 and an empty label.
        @Override
        public int getCode() {
            return -1;
        }

        @Override
        public String getName() {
            return "";
        }
    },
    /**
     * 全部
     */
    All {
        @Override
        public int getCode() {
            return 0;
        }

        @Override
        public String getName() {
            return "全部歌手";
        }
    },
    /**
     * 华语男
     */
    ChineseMale {
        @Override
        public int getCode() {
            return 1;
        }

        @Override
        public String getName() {
            return "华语男";
        }
    },
    /**
     * 华语女
     */
    ChineseFemale {
        @Override
        public int getCode() {
            return 2;
        }

        @Override
        public String getName() {
            return "华语女";
        }
    },
    /**
     * 华语组合
     */
    ChineseGroup {
        @Override
        public int getCode() {
            return 3;
        }

        @Override
        public String getName() {
            return "华语组合";
        }
    },
    /**
     * 华语全部
     */
    ChineseAll {
        // The region-wide entries use 11, 12 and 13, above the 1 to 9 used for the gender and
        // group entries.
        @Override
        public int getCode() {
            return 11;
        }

        @Override
        public String getName() {
            return "华语全部";
        }
    },
    /**
     * 日韩全部
     */
    AsianAll {
        @Override
        public int getCode() {
            return 12;
        }

        @Override
        public String getName() {
            return "日韩全部";
        }
    },
    /**
     * 日韩男
     */
    AsianMale {
        // Codes drop back to 4 here. AsianMale has ordinal 7 but code 4, so a code cannot be used
        // as an index into values().
        @Override
        public int getCode() {
            return 4;
        }

        @Override
        public String getName() {
            return "日韩男";
        }
    },
    /**
     * 日韩女
     */
    AsianFemale {
        @Override
        public int getCode() {
            return 5;
        }

        @Override
        public String getName() {
            return "日韩女";
        }
    },
    /**
     * 日韩组合
     */
    AsianGroup {
        @Override
        public int getCode() {
            return 6;
        }

        @Override
        public String getName() {
            return "日韩组合";
        }
    },
    /**
     * 欧美全部
     */
    WesternAll {
        @Override
        public int getCode() {
            return 13;
        }

        @Override
        public String getName() {
            return "欧美全部";
        }
    },
    /**
     * 欧美男
     */
    WesternMale {
        @Override
        public int getCode() {
            return 7;
        }

        @Override
        public String getName() {
            return "欧美男";
        }
    },
    /**
     * 欧美女
     */
    WesternFemale {
        @Override
        public int getCode() {
            return 8;
        }

        @Override
        public String getName() {
            return "欧美女";
        }
    },
    /**
     * 欧美组合
     */
    WesternGroup {
        @Override
        public int getCode() {
            return 9;
        }

        @Override
        public String getName() {
            return "欧美组合";
        }
    },
    /**
     * 热门
     */
    Hot {
        // Sits far outside the region ranges, so it cannot collide with them.
        @Override
        public int getCode() {
            return 10000;
        }

        @Override
        public String getName() {
            return "热门";
        }
    };


    /**
     * Codes across the constants are -1, 0, 1 to 9, 11 to 13 and 10000, with no duplicates and no
     * 10.
     */
    public abstract int getCode();

    /**
     * Display label in Chinese; only Invalid returns an empty string.
     */
    public abstract String getName();
}
