/*
 * Implemented by views to say whether a pull up or pull down is possible.
 */
package com.qualelor.mall.pullview;

public interface Pullable {
	
	boolean canPullUp();
	
	boolean canPullDown();
}
