/*
 * Maps each batch-delete kind, user lists or likes, to the fixed token that its getName returns.
 */
package cn.zenrevik.open.base;

/**
 * 批量删除的类型
 */
public enum  BatchDeleteType {
    USER_LIST {
        @Override
        public String getName() {
            return "pl3_deletelist";
        }
    },
    LIKE {
        @Override
        public String getName() {
            return "likemultipl";
        }
    };

    /**
     * 获取相应字符串，该字符串可以用于传递给服务器
     *
     * @return 标记该类型的字符串
     */
    public abstract String getName();
}
