package com.ec.ke.shen;

/**
 * A query's sort order. When this returns null, rows come back in the database's own order.
 */
public interface QueryOptions {
    /**
     * The ORDER BY clause of a query, or null for none.
     */
    String getOrderBy();
}
