package cn.zenrevik.base.web;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.zenrevik.base.thread.KwThreadPool;

/**
 * Resolves the hosts that web pages will load from ahead of time, so that the system's DNS cache
 * already holds them, and keeps how each lookup went.
 */
public final class DnsPrefetchManager {
    public static final DnsPrefetchManager instance = new DnsPrefetchManager();

    /** Host to its lookup result, e.g. "ok 12ms" or "failed: ...". */
    private final Map<String, String> results = new ConcurrentHashMap<>();

    private DnsPrefetchManager() {
    }

    public static DnsPrefetchManager getInstance() {
        return instance;
    }

    /**
     * Looks the hosts up on a pool thread; a host already resolved is not looked up again.
     */
    public void prefetch(List<String> hosts) {
        if (hosts == null || hosts.isEmpty()) {
            return;
        }
        KwThreadPool.execute(() -> {
            for (String host : hosts) {
                String previous = host == null ? null : results.get(host);
                if (host == null || host.isEmpty() || (previous != null && previous.startsWith("ok"))) {
                    continue;
                }
                long start = System.currentTimeMillis();
                try {
                    InetAddress.getAllByName(host);
                    results.put(host, "ok " + (System.currentTimeMillis() - start) + "ms");
                } catch (Exception e) {
                    results.put(host, "failed: " + e.getMessage());
                }
            }
        });
    }

    public String getPrefetchSummary() {
        return "DNS prefetch " + results;
    }
}
