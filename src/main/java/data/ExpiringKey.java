/*
 * Mutable holder pairing a string key with an expiry and a level. Expiry and level stay 0 until
 * set.
 */
package data;

public class ExpiringKey {
    private long expiry ;
    private String key;
    private int level = 0;


    public void setKey(String key) {
         this.key = key;
    }

    public String getKey() { return key; }

    public long getExpiry (){ return expiry; };

    public int getLevel(){ return level; };

    public void setLevel(int level){ this.level = level; }
    public void setExpiry(long expiry) { this.expiry = expiry; }

}
