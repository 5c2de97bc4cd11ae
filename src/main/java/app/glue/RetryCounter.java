/*
 * Tracks a count against a limit for one code and keeps a CounterOwner reference. It starts with
 * effectively no limit and a count of zero.
 */
package app.glue;

public class RetryCounter
    implements Cloneable
{ 
    private int code;
    private int limit;
    private int count;

    public final CounterOwner owner;

	public RetryCounter(CounterOwner owner, int code) {
        this.owner = owner;
        this.code = code;
        // Integer.MAX_VALUE acts as no limit until setLimit is called.
        this.limit = Integer.MAX_VALUE;
        this.count = 0;
    }

    public int getCode() {
    	return code;
    }

    public int getLimit() {
    	return limit;
    }

    public int getCount() {
    	return count;
    }

    public void addCount(int inc) {
    	// The count moves by the given step, and a negative step lowers it. No limit check happens
    	// here.
    	this.count += inc;
    }

    @Override
    public String toString() {
    	// The code is printed in hex, so 255 appears as ff, while limit and count stay decimal.
    	return StringDecoder.decode("") +
            Integer.toHexString(code) + 
            StringDecoder.decode("") +            
    	    limit + 
            StringDecoder.decode("") +            
    	    count + 
            StringDecoder.decode("");
    }

    @Override
    public Object clone() {
    	// Builds a new counter instead of calling super.clone. Code, limit and count are copied,
    	// and the owner reference is shared.
    	RetryCounter obj = new RetryCounter(owner, code);
    	obj.setLimit(limit);
    	obj.addCount(count);
    	return obj;
    }

    public void setLimit(int limit) {
    	this.limit = limit;
    }
}
