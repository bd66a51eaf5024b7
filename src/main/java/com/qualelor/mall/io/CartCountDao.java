/*
 * Callbacks signalling cart count changes, overall or for one position.
 */
package com.qualelor.mall.io;

public interface CartCountDao {
	public void getPosition();

	public void cartCountChangeLintener();

	public void cartCountChangeLintener(int position);
}
