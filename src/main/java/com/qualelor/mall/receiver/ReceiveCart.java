/*
 * Keeps one cart count in a static field and pushes every change to the registered listeners. The
 * count grows by the COUNT_RECEIVE_CART extra of each matching broadcast or by setDetailsGoods,
 * and setCartCunt replaces it. All three then call each non-null listener with the new total.
 */
package com.qualelor.mall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ReceiveCart extends BroadcastReceiver {
	private static ReceiveCart receiveCart=null;
	/**
	 * Because this is static, every instance adds to and reads the same count.
	 */
	private  static int cartCunt=0;
	private Map<Integer,ReceiverCartListener> listenerMap=new HashMap<Integer, ReceiverCartListener>();
	public ReceiveCart()
	{
		// Each new instance replaces the one that getInstance returns.
		receiveCart=this;
	}

	public void setListener(int index,ReceiverCartListener listener)
	{
		// Registering again under the same index replaces the earlier listener.
		listenerMap.put(index,listener);
	}

	public static ReceiveCart getInstance()
	{
		if(receiveCart==null)
			receiveCart=new ReceiveCart();
		return receiveCart;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.qualelor.mall.RECEIVE_CART")) {
			cartCunt += intent.getIntExtra("COUNT_RECEIVE_CART", 0);
			for (Map.Entry<Integer,ReceiverCartListener> entry:listenerMap.entrySet()) {

				if (entry.getValue() != null) {
					entry.getValue().receiverCartCount(cartCunt);
				}
			}
		}
	}

	public int getCartCunt()
	{
		return cartCunt;
	}

	public void setCartCunt(int count)
	{
		cartCunt=count;
		for (Map.Entry<Integer,ReceiverCartListener> entry:listenerMap.entrySet()) {
			if (entry.getValue() != null) {
				entry.getValue().receiverCartCount(cartCunt);
			}
		}
	}

	public void setDetailsGoods(int cunt)
	{
		cartCunt+=cunt;
		for (Map.Entry<Integer,ReceiverCartListener> entry:listenerMap.entrySet()) {
			if (entry.getValue() != null) {
				entry.getValue().receiverCartCount(cartCunt);
			}
		}
	}

	public  interface ReceiverCartListener
	{
		public void receiverCartCount(int count);
	}
}
