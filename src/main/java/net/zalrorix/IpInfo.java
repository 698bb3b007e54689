/*
 * One candidate address with weight and time-to-live data. Its natural ordering puts higher
 * weights first, and isValid checks expiry against a stored timestamp.
 */
package net.zalrorix;

public class IpInfo implements Comparable<IpInfo> {
    private String ip;
    private String ispCode;
    private int origTtl;
    private long timeStamp;
    private int ttl;
    private int weight;

    /**
     * Returns other.weight minus this.weight, so when 20 is compared with 5 the result is 5 - 20 =
     * -15 and weight 20 sorts first. Comparing with null returns this entry's weight.
     */
    public int compareTo(IpInfo ipInfo) {
        if (ipInfo == null) {
            return this.weight;
        }
        return ipInfo.weight - this.weight;
    }

    public String getIp() {
        return this.ip;
    }

    public boolean isValid() {
        long currentTimeMillis = System.currentTimeMillis();
        // timeStamp is compared with currentTimeMillis, so it is taken as epoch milliseconds.
        // Example: ttl 60 with a timestamp 30000 ms old gives 30 elapsed seconds and is valid.
        // Once 60 or more whole seconds have elapsed, it is invalid.
        return this.ttl > (currentTimeMillis - this.timeStamp) / 1000L;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIspCode(String ispCode) {
        this.ispCode = ispCode;
    }

    public void setOrigTtl(int origTtl) {
        this.origTtl = origTtl;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String toString() {
        return "IpInfo{ip='" + this.ip + '\'' + ", weight=" + this.weight + ", ttl=" + this.ttl + ", origTtl=" + this.origTtl + ", ispCode='" + this.ispCode + '\'' + ", timeStamp=" + this.timeStamp + '}';
    }
}
