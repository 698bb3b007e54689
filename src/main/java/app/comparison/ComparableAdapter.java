package app.comparison;

/**
 * Order 适配器 
 * 
 * @see ComparableUtil
 * @see ComparableOrder
 */
class ComparableAdapter extends AbstractComparable {}
