/*
 * Holds the app's HTTP plumbing: server base addresses and endpoint URLs, connectivity and
 * IP-address helpers, and POST wrappers built on the afinal FinalHttp client. Every POST sends one
 * form field named params whose value is a map turned into JSON, then reads the reply body back
 * into a map and hands the outcome to an HttpFinalListenner or shows a toast. The cart methods
 * first check login through MainActivity, read the stored user token from DBUserManager and post
 * to SAVE_SHOPPING_CART. Logged-out calls either go to the local DBCollectionManager store or do
 * nothing. All posting methods share one lazily created FinalHttp held in a static field.
 */
package com.qualelor.mall.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.qualelor.mall.MainActivity;
import com.qualelor.mall.MyApplication;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.fragment.HomeFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 网络工具类
 */
public class HttpUtils {

	/**
	 * Shared client, left null until the first posting method runs; each posting method creates it
	 * if it is still null and then reuses it for all later requests.
	 */
	private static FinalHttp http = null;

    public static final String HUAQINWANG_AGREEMENT_URL = "file:///android_asset/hqw_agreement.html";

    public static final String YAFUBAO_AGREEMENT_URL = "file:///android_asset/yafubao_agreement.html";

	/**
	 * The three base addresses pass through host() once, during class initialisation, so mall.host
	 * must be set before HttpUtils is first touched; a later change has no effect. These fields
	 * must also stay above the endpoint constants at the end of the class: static initialisers run
	 * in textual order, and those constants concatenate BASE_HOST, which would still be null if it
	 * came later.
	 */
	public static final String BASE_HOST = host("https://mobile.shop.example/");
	/**
	 * Ends in token= so that getYapayURL can append the token directly.
	 */
	public static final String BASE_YAPAY_HOST = host("https://192.168.1.149:1201/wapcashier/tocashier.shtml?token=");
	public static final String BASE_IMG_HOST = host("https://img.shop.example");

    /** The setting mall.host (e.g. http://127.0.0.1:18089), when given, takes the place of the scheme and host of every server the app names. */
    public static String host(String url) {
        // Within this class host() is only called from the static field initialisers above, so in
        // practice the property is read three times, all at class load.
        String host = System.getProperty("mall.host");
        return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
    }



    public static final String getYapayURL(final String token) {
        // The token is appended exactly as given, with no encoding; a null token gives the literal
        // text null.
        return BASE_YAPAY_HOST + token;
    }

	/** 检测网络是否可用 **/
	public static boolean isNetWorkAvailable(Context context) {
		// Stays false when the service is missing, when there is no active network, or when the
		// active network is not connected yet.
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 利用fianlhttp对访问返回的字符串作处理 .
	 * 
	 * @param maps
	 */
	public static void post2HttpFinal(Map<String, Object> maps, String url,
			final int type, final HttpFinalListenner listenner) {

		if (!isNetWorkAvailable(MyApplication.getMyApplication())) {
			ToastUtil.showToast(R.string.network_err);
		}

		if (http == null) {
			http = new FinalHttp();
		}



		// The server takes the whole request as one form field named params holding a JSON object.
		AjaxParams params = new AjaxParams();
		params.put("params", JsonUtils.mapToJson(maps));

        http.post(url, params, new AjaxCallBack<String>() {
			// A null or empty body ends in this method without any listener call at all.
			@Override
			public void onSuccess(String t) {
                LogUtils.i("post2HttpFinal-----" + t);
				super.onSuccess(t);
				if (t != null && !t.equals("")) {
					Map<String, Object> maps = JsonUtils.jsonToMap(t);
					// The text form of returnCode must parse to exactly 200. Any other code, a
					// missing code, or a body that did not become a map goes to the error branch.
					if (maps != null && maps.get("returnCode") != null && Integer.parseInt(maps.get("returnCode").toString()) == 200 ) {
						// 正确操作，返回正确数据
                        if (listenner != null) {
                            String returnData = "";
                            // returnDatas wins over returnData when both are present; with
                            // neither, the listener gets an empty string. For example, a reply
                            // with returnCode 200 and only returnData delivers returnData's
                            // toString().
                            if (maps.get("returnDatas") != null) {
                                returnData = maps.get("returnDatas").toString();
                            } else if (maps.get("returnData") != null) {
                                returnData = maps.get("returnData").toString();
                            }
                            listenner.onSuccessData(returnData, type);
                        }
					} else {
						// 访问有错误，返回错误码和错误消息
						if (listenner != null) {
                            // With a code present, the listener gets it plus returnDesc, or ""
                            // when that is absent. Without one, code "" is passed, so the listener
                            // can tell a body lacking returnCode from an error the server
                            // reported.
                            if (maps != null && maps.get("returnCode") != null) {
                                listenner.onSuccessErrData(maps.get("returnCode").toString(),
                                        maps.get("returnDesc") == null ? "" : maps.get("returnDesc")
                                                .toString(),type);
                            } else {
                                listenner.onSuccessErrData("",
                                        maps == null || maps.get("returnDesc") == null ? "" : maps.get("returnDesc")
                                                .toString(),type);
                            }

						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
                LogUtils.i("TAG" + strMsg);
				// Transport failures reach the listener with FinalHttp's error number and message
				// plus the caller's type.
				if (listenner != null) {
                    listenner.onFailure(t, errorNo, strMsg, type);
				}
			}

		});

	}


    /**
     * Callback for the two post wrappers. onSuccessData receives the payload text,
     * onSuccessErrData a server-side code and message, and onFailure a transport error. Every
     * method also gets back the type given to the post call, so one listener can serve several
     * requests and tell them apart.
     */
    public interface HttpFinalListenner {
		public void onSuccessData(String data, int type);

		public void onSuccessErrData(String code, String message, int type);

		public void onFailure(Throwable t, int errorNo, String strMsg, int type);

	}


    /**上传参数不变的post接口*/
    public static void postHttpFinal(Map<String, Object> maps, String url,
            final int type, final HttpFinalListenner listenner) {

        if (!isNetWorkAvailable(MyApplication.getMyApplication())) {
            ToastUtil.showToast(R.string.network_err);
        }

        if (http == null) {
            http = new FinalHttp();
        }



        AjaxParams params = new AjaxParams();
        // An empty map is sent as the literal {}, so the params field always holds a JSON object.
        if (maps.size() > 0) {
            params.put("params", JsonUtils.mapToJson(maps));
        } else {
            params.put("params",  "{}");
        }


        // Same flow as post2HttpFinal, but for another reply shape. Success is status 200 instead
        // of returnCode, the payload is read only from returnDatas, and the error message comes
        // from message instead of returnDesc.
        http.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                LogUtils.i("postHttpFinal" + t);
                // For a null or empty body there is no listener call, and super.onSuccess is
                // skipped too.
                if (t != null && !t.equals("")) {

                    super.onSuccess(t);

                    Map<String, Object> maps = JsonUtils.jsonToMap(t);
                    if (maps != null && maps.get("status") != null
                            && Integer.parseInt(maps.get("status").toString()) == 200) {
                        // 正确操作，返回正确数据
                        if (listenner != null) {

                            String returnData = "";
                            if (maps.get("returnDatas") != null) {
                                returnData = maps.get("returnDatas").toString();
                            }
                            listenner.onSuccessData(returnData, type);
                        }
                    } else {
                        // 访问有错误，返回错误码和错误消息
                        if (listenner != null) {
                            // Either field may be absent, and each falls back to "" on its own;
                            // for example {"status":500} yields code "500" and message "".
                            listenner.onSuccessErrData(maps == null || maps.get("status") == null ? "" : maps.get("status").toString(), maps == null || maps.get("message") == null ? "" : maps.get("message").toString(), type);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LogUtils.i("TAG" + strMsg);
                if (listenner != null) {
                    listenner.onFailure(t, errorNo, strMsg, type);
                }
            }

        });

    }


	/**
	 * 统一点击添加购物车 与 保存数据
	 */
	public static void clickAddCartAndSaveData(final List<GoodsBean> datas, final int position, final boolean isToast) {
		// When logged in, the item at position is posted with its own count, provided the device
		// is online and a stored user exists: offline gives only a toast, and no stored user sends
		// nothing. When logged out, the same bean is marked and saved to the local store instead.
		// position must be a valid index into datas in both branches, or get throws
		// IndexOutOfBoundsException.
		if ( MainActivity.getInstance().checkLogin() ) {

			final GoodsBean data = datas.get(position);
			final Map<String, Object> maps = new HashMap<String, Object>();

            if (!isNetWorkAvailable(MyApplication.getMyApplication())) {
                ToastUtil.showToast(R.string.network_err);
            } else {

				if (maps != null && maps.size() > 0) {
					maps.clear();
				}

				// A null user means there is no stored login record; the request is then skipped
				// without any message, even though checkLogin passed.
				final UserBean userBean = DBUserManager.getInstance().find();
                if (userBean != null) {
                    if (http == null) {
                        http = new FinalHttp();
                        }
					maps.put("userToken", userBean.getUserToken());
					maps.put("goodsInfoId", data.getGoods_id());
					// goodsNum is sent as text and comes from the bean's own count field.
					maps.put("goodsNum", "" + datas.get(position).getCount());
					// areaId is whatever city code HomeFragment holds at the moment of the call.
					maps.put("areaId", HomeFragment.getCityCode());

					AjaxParams params = new AjaxParams();
					params.put("params", JsonUtils.mapToJson(maps));

					http.post(HttpUtils.SAVE_SHOPPING_CART, params,new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// isToast only controls the toast; the request has already been sent
							// either way.
							if ( isToast ) {
								// A body whose returnCode is not 200 (an expired token, say) was refused.
								Map<String, Object> reply = JsonUtils.jsonToMap(t);
								// Only an explicit returnCode whose text is not "200" counts as
								// refused. An unparseable body, or one without returnCode, still
								// shows the success toast.
								boolean refused = reply != null && reply.get("returnCode") != null
										&& !reply.get("returnCode").toString().equals("200");
								// add_shopping_cart is also the toast shown on transport failure,
								// so refusals and network errors show the same message.
								ToastUtil.showToast(refused ? R.string.add_shopping_cart : R.string.add_shopping_cart_success);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							ToastUtil.showToast(R.string.add_shopping_cart);
						}

					});
				}
			}
		} else {

			// 未登录时存入本地购物车
			GoodsBean data = datas.get(position);
			// Local entries are written with goods DB type 1 and pre-selected. The bean is changed
			// in place, so the caller's list sees these changes too.
			data.setGoodsDBType(1);
			data.setIsSelect(true);
			DBCollectionManager.getInstance().create(data);
		}
	}

	/**
	 * 统一点击添加购物车 与 保存数据
	 */
	public static void clickAddCartAndSaveData1(final GoodsBean data) {
		// Same as clickAddCartAndSaveData, but for one bean and without the success toast: success
		// is only logged, and failure shows add_shopping_cart. Logged-out adds also go to the
		// local store.
		if ( MainActivity.getInstance().checkLogin() ) {

			final Map<String, Object> maps = new HashMap<String, Object>();

			if (!isNetWorkAvailable(MyApplication.getMyApplication())) {
				ToastUtil.showToast(R.string.network_err);
			} else {

				if (maps != null && maps.size() > 0) {
					maps.clear();
				}

				final UserBean userBean = DBUserManager.getInstance().find();
				if (userBean != null) {
					if (http == null) {
						http = new FinalHttp();
					}
					maps.put("userToken", userBean.getUserToken());
					maps.put("goodsInfoId", data.getGoods_id());
					maps.put("goodsNum", "" + data.getCount());
					maps.put("areaId", HomeFragment.getCityCode());

					AjaxParams params = new AjaxParams();
					params.put("params", JsonUtils.mapToJson(maps));

					http.post(HttpUtils.SAVE_SHOPPING_CART, params,new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							LogUtils.i("成功添加到购物车" + t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							ToastUtil.showToast(R.string.add_shopping_cart);
						}

					});
				}
			}
		} else {

			LogUtils.i("未登录状态添加购物车，数据储存至本地");
			// The caller's bean is changed before it is stored, as in the list variant.
			data.setGoodsDBType(1);
			data.setIsSelect(true);
			DBCollectionManager.getInstance().create(data);
		}
	}


	public static void clickAddCartAndSaveDataItem(final List<GoodsBean> datas, final int position, final int goodsNum) {

		// Sends the given goodsNum instead of the bean's count. Unlike the two methods above, a
		// logged-out call does nothing: nothing is stored locally and no toast is shown.
		if (MainActivity.getInstance().checkLogin()) {
			final GoodsBean data = datas.get(position);
			final Map<String, Object> maps = new HashMap<String, Object>();

			if (!isNetWorkAvailable(MyApplication.getMyApplication())) {
				ToastUtil.showToast(R.string.network_err);
			} else {

				if (maps != null && maps.size() > 0) {
					maps.clear();
				}

				final UserBean userBean = DBUserManager.getInstance().find();
				if (userBean != null) {

					if (http == null) {
						http = new FinalHttp();
					}

					maps.put("userToken", userBean.getUserToken());
					maps.put("goodsInfoId", data.getGoods_id());
					// goodsNum is passed through unchecked, so zero or negative values go to the
					// server as they are.
					maps.put("goodsNum", "" + goodsNum);
					maps.put("areaId", HomeFragment.getCityCode());

					AjaxParams params = new AjaxParams();
					params.put("params", JsonUtils.mapToJson(maps));
					http.post(HttpUtils.SAVE_SHOPPING_CART, params,new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							LogUtils.i("成功添加到购物车" + t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							ToastUtil.showToast(R.string.add_shopping_cart);
						}

					});
				}
			}
		}
	}


    /**
     * Same request as the list-based variant, but it takes the bean directly; logged-out calls
     * also do nothing here.
     */
    public static void clickAddCartAndSaveDataItem(final GoodsBean data,  final int goodsNum) {

        if (MainActivity.getInstance().checkLogin()) {
            final Map<String, Object> maps = new HashMap<String, Object>();

            if (!isNetWorkAvailable(MyApplication.getMyApplication())) {
                ToastUtil.showToast(R.string.network_err);
            } else {

                if (maps != null && maps.size() > 0) {
                    maps.clear();
                }

                final UserBean userBean = DBUserManager.getInstance().find();
                if (userBean != null) {

                    if (http == null) {
                        http = new FinalHttp();
                    }

                    maps.put("userToken", userBean.getUserToken());
                    maps.put("goodsInfoId", data.getGoods_id());
                    maps.put("goodsNum", "" + goodsNum);
                    maps.put("areaId", HomeFragment.getCityCode());

                    AjaxParams params = new AjaxParams();
                    params.put("params", JsonUtils.mapToJson(maps));
                    http.post(HttpUtils.SAVE_SHOPPING_CART, params,new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            LogUtils.i("成功添加到购物车" + t);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            ToastUtil.showToast(R.string.add_shopping_cart);
                        }

                    });
                }
            }
        }
    }



    /**
     * Bean-only overload that sends data.getCount() as goodsNum, like clickAddCartAndSaveData1,
     * but with no local save when logged out.
     */
    public static void clickAddCartAndSaveDataItem(final GoodsBean data) {

		if (MainActivity.getInstance().checkLogin()) {
			final Map<String, Object> maps = new HashMap<String, Object>();

			if (!isNetWorkAvailable(MyApplication.getMyApplication())) {
				ToastUtil.showToast(R.string.network_err);
			} else {

				if (maps != null && maps.size() > 0) {
					maps.clear();
				}

				final UserBean userBean = DBUserManager.getInstance().find();
				if (userBean != null) {

                    if (http == null) {
                        http = new FinalHttp();
                    }

                    maps.put("userToken", userBean.getUserToken());
                    maps.put("goodsInfoId", data.getGoods_id());
                    maps.put("goodsNum", "" + data.getCount());
                    maps.put("areaId", HomeFragment.getCityCode());

                    AjaxParams params = new AjaxParams();
                    params.put("params", JsonUtils.mapToJson(maps));
                    http.post(HttpUtils.SAVE_SHOPPING_CART, params,new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            LogUtils.i("成功添加到购物车" + t);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            ToastUtil.showToast(R.string.add_shopping_cart);
                        }

                    });
				}
			}
		}
	}

	public static void clickSubCartDataItem(final List<GoodsBean> datas,
			final int position) {
		// Posts to the same SAVE_SHOPPING_CART endpoint as the add methods, with goodsNum fixed at
		// -1; its failure toast is sub_shopping_cart. Logged-out calls do nothing.
		if (MainActivity.getInstance().checkLogin()) {

			final GoodsBean data = datas.get(position);
			final Map<String, Object> maps = new HashMap<String, Object>();

			if (!isNetWorkAvailable(MyApplication.getMyApplication())) {
				ToastUtil.showToast(R.string.network_err);
			} else {

				if (maps != null && maps.size() > 0) {
					maps.clear();
				}

				final UserBean userBean = DBUserManager.getInstance().find();
				if (userBean != null) {

                    if (http == null) {
                        http = new FinalHttp();
                    }
                    maps.put("userToken", userBean.getUserToken());
                    maps.put("goodsInfoId", data.getGoods_id());
                    maps.put("goodsNum", "-1");
                    maps.put("areaId", HomeFragment.getCityCode());

                    AjaxParams params = new AjaxParams();
                    params.put("params", JsonUtils.mapToJson(maps));

                    http.post(HttpUtils.SAVE_SHOPPING_CART, params,new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            LogUtils.i("成功添加到购物车" + t);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            ToastUtil.showToast(R.string.sub_shopping_cart);
                        }

                    });
				}
			}
		}
	}


	public static void AddCartDataItem(final List<GoodsBean> datas,
                                           final int position) {
		// Posts goodsNum 1 whatever the bean's count is; logged-out calls do nothing.
		if (MainActivity.getInstance().checkLogin()) {

			final GoodsBean data = datas.get(position);
			final Map<String, Object> maps = new HashMap<String, Object>();

			if (!isNetWorkAvailable(MyApplication.getMyApplication())) {
				ToastUtil.showToast(R.string.network_err);
			} else {

				if (maps != null && maps.size() > 0) {
					maps.clear();
				}

				final UserBean userBean = DBUserManager.getInstance().find();

				if (userBean != null) {

                    if (http == null) {
                        http = new FinalHttp();
                    }
                    maps.put("userToken", userBean.getUserToken());
                    maps.put("goodsInfoId", data.getGoods_id());
                    maps.put("goodsNum", "1");
                    maps.put("areaId", HomeFragment.getCityCode());

                    AjaxParams params = new AjaxParams();
                    params.put("params", JsonUtils.mapToJson(maps));

                    http.post(HttpUtils.SAVE_SHOPPING_CART, params,new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            LogUtils.i("成功添加到购物车" + t);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            ToastUtil.showToast(R.string.add_shopping_cart);
                        }

                    });
				}
			}
		}
	}



	/**
	 * 获取外网ip
	 *
	 */

	public static String getNetIp() {
		// Blocking: it opens an HTTP connection and reads the whole body on the calling thread, so
		// on Android it must run off the main thread, where network access throws
		// NetworkOnMainThreadException. It returns null for any non-200 status, a missing bracket
		// pair, or an I/O error.
		URL infoUrl = null;
		InputStream inStream = null;
		try {
			infoUrl = new URL("http://iframe.ip138.com/ic.asp");
			URLConnection connection = infoUrl.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inStream, "utf-8"));
				// Lines are joined back with \n; only the bracket search below uses this text.
				StringBuilder strber = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null)
					strber.append(line + "\n");
				inStream.close();
				// 从反馈的结果中提取出IP地址
				int start = strber.indexOf("[");
				int end = strber.indexOf("]", start + 1);
				if (start < 0 || end < 0) {
					return null;
				}
				line = strber.substring(start + 1, end);
                return line;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	/** 返回第一个非回环地址 */
	public static String getLocalIPAddressGPS() {
		try {
			// Walks the interfaces and their addresses in enumeration order and returns the first
			// that is not loopback. That address can be IPv6 and can belong to any interface.
			// Returns null when none qualifies or when listing the interfaces throws.
			Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces();
			while (mEnumeration.hasMoreElements())
			{
				NetworkInterface intf = mEnumeration.nextElement();
				for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements(); )
				{
					InetAddress inetAddress = enumIPAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (SocketException ex)
		{
			System.err.print("error");
		}
		return null;
	}


	/**
	 * Takes the low byte first, matching the little-endian int that WifiInfo.getIpAddress returns:
	 * 0x0100007F gives 127.0.0.1. The right shift is arithmetic, but the & 0xFF mask keeps each
	 * part in 0..255, so negative ints still give valid octets.
	 */
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	public static String getLocalIpAddressWiFi(Context context) {

		String ipAddress = null;

		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// An address int of 0 formats as 0.0.0.0. Any exception here, such as a missing
			// service, is logged, and null is returned.
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddressInt = wifiInfo.getIpAddress();
			ipAddress = int2ip(ipAddressInt);

		} catch (Exception ex) {
			LogUtils.i("" +ex.getMessage());
		}

		return ipAddress;
	}

	public static String getLocalIpAddress(Context context) {
        String ip = "";
        // There are three text outcomes: the literal string "null" when there is no active
        // network, "" for types other than Wi-Fi and mobile, and otherwise the helper's result,
        // which can itself be a real null.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // check the networkInfo of type: WIFI, MOBILE & NONE
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null) {
            ip = "null";
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // this is the case of WIFI
                ip = getLocalIpAddressWiFi(context);
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // this is the case of GPRS
                ip = getLocalIPAddressGPS();
            }
        }

        return ip;

	}

    /**
     * Each endpoint is BASE_HOST plus a path, so a mall.host override redirects all of them. They
     * are computed once at class load, after BASE_HOST, because they come at the end of the class.
     */
    public static final String FINDVERSION = HttpUtils.BASE_HOST + "findVersion.json"; // 获取版本更新信息
    public static final String CATEGORY_HOST = HttpUtils.BASE_HOST + "category/list.json"; // 分类
    public static final String GOODS_DETAIL = HttpUtils.BASE_HOST + "search/findProductSkuInfoById.json"; // 查询sku详细信息
    public static final String ORDER_LIST_HOST = HttpUtils.BASE_HOST + "order/findList.json"; // 获取订单列表
    public static final String ORDER_DETAIL_HOST = HttpUtils.BASE_HOST + "order/findByID.json"; // 获取订单详情
    public static final String ORDER_CANCEL_HOST = HttpUtils.BASE_HOST + "order/cancel.json"; // 取消订单
    public static final String LOGIN_HOST = HttpUtils.BASE_HOST + "login.json"; // 登录
    public static final String VALID_PHONE_EXIST_HOST = HttpUtils.BASE_HOST + "register/validPhoneExist.json"; // 手机号是否存在
    public static final String SEARCH_BY_CLASS_AND_GRADE_HOST = HttpUtils.BASE_HOST + "search/searchByClassAndGrade.json"; // 按类搜索商品
    public static final String MESSAGE_CODE_HOST = HttpUtils.BASE_HOST + "msg/sendPhoneMSG.json"; // 获取短信验证码
    public static final String IMAGE_CODE_HOST = HttpUtils.BASE_HOST + "imageCode.json"; // 获取图形验证码
    public static final String VAILD_MESSAGE_CODE_HOST = HttpUtils.BASE_HOST + "register/vaildMessageCode.json"; // 确认验证码
    public static final String SAVE_PASSWORD_HOST = HttpUtils.BASE_HOST + "register/savePassword.json"; // 注册
    public static final String HOME_INDEX_HOST = HttpUtils.BASE_HOST + "index/index.json"; // 首页接口
    public static final String SAVE_FEEDBACK_HOST = HttpUtils.BASE_HOST + "phoneFeedback/saveFeedback.json"; // 反馈
    public static final String QUERY_ADDRESS_HOST = HttpUtils.BASE_HOST + "address/list.json"; // 获取收货地址列表
    public static final String SAVE_OR_MODIFY_ADDRESS_HOST = HttpUtils.BASE_HOST + "address/saveormodify.json"; // 保存或修改地址
    public static final String SEARCH_BY_KEY_AND_AREAID_HOST = HttpUtils.BASE_HOST + "search/searchByKeyAndAreaId.json"; //按关键字和地区搜索
    public static final String CANCEL_LOGIN_HOST = HttpUtils.BASE_HOST + "cancelLogin.json"; //退出登录
    public static final String QUERY_FOR_HOT_SALE_HOST = HttpUtils.BASE_HOST + "search/queryForHotSale.json"; //热卖
    public static final String QUERY_FOR_HOT_SALE_HOST_NEW = HttpUtils.BASE_HOST + "search/queryForHotSaleNew.json"; //热卖（新接口）
    public static final String LOAD_AREA_PRODUCT_BYID_HOST = HttpUtils.BASE_HOST + "search/loadAreaProductById.json"; //获取地区商品
    public static final String SEARCH_BY_KEY_HOST = HttpUtils.BASE_HOST + "search/searchByKey.json"; //关键字搜索
    public static final String PAY_INDENTITY_INFO_HOST = HttpUtils.BASE_HOST + "customer/getIndentityInfo.json"; //获取用户的身份信息
    public static final String PAY_ISEXIST_YAPAY_HOST = HttpUtils.BASE_HOST + "customer/isExistYapayByPay.json"; //获取用户是否绑定咿呀支付
    public static final String CHANG_ACCOUNT_FRIST_HOST = HttpUtils.BASE_HOST + "customer/isExistAccount.json"; //修改账号：第1下一步
    public static final String CHANG_ACCOUNT_SECOND_HOST = HttpUtils.BASE_HOST + "customer/changAccount.json"; //修改账号：第2下一步
    public static final String ORDER_PAY_BY_YFB_HOST = HttpUtils.BASE_HOST + "order/pay_by_yfb.json"; //订单支付
    public static final String BIND_YAPAY_HOST = HttpUtils.BASE_HOST + "customer/bindYaPay.json"; //绑定咿呀支付
    public static final String BINDING_PHONE_HOST = HttpUtils.BASE_HOST + "customer/bindingPhone.json"; //绑定手机号
    public static final String UNBINDING_PHONE_HOST = HttpUtils.BASE_HOST + "customer/unBindingPhone.json"; //解绑手机号
    public static final String QUERY_USER_YAPAYID_HOST = HttpUtils.BASE_HOST + "customer/findYapayByUserId.json"; //查询用户当前咿呀支付的id值
    public static final String QUERY_USER_SECURITY_INFORMATIONT = HttpUtils.BASE_HOST + "customer/findSecurityLevelByUserId.json"; //查询用户的安全信息
    public static final String UNBIND_YAPAY_HOST = HttpUtils.BASE_HOST + "customer/editUnBindingYapay.json"; //解绑用户的yapayid
    public static final String SAVE_PERSON_NICK_HOST = HttpUtils.BASE_HOST + "customer/savePerson.json"; //用户修改个人信息
    public static final String UPLOAD_IMAGE_PERSION_HOST = HttpUtils.BASE_HOST + "fileUpload/upload.json"; // 图片上传接口
    public static final String COUPON_LIST = HttpUtils.BASE_HOST + "coupon/getCouponNoList.json"; // 领取优惠券列表
    public static final String GETCOUPON = HttpUtils.BASE_HOST + "coupon/getCoupon.json"; // 领取优惠券
    public static final String SHOPPING_CART = HttpUtils.BASE_HOST + "shopping/findShoppingCartList.json"; // 获取购物车列表
    /**
     * The target of every cart add and subtract method above.
     */
    public static final String SAVE_SHOPPING_CART = HttpUtils.BASE_HOST + "shopping/saveShoppingCart.json"; // 修改购物车数量

    public static final String DELETE_CART_BY_ID = HttpUtils.BASE_HOST + "shopping/deleteCartByIds.json"; // 删除、清空购物车
    public static final String UPDATE_SHOPPING_CART = HttpUtils.BASE_HOST + "shopping/updateCartById.json"; // 更新购物车
    public static final String CHECKAREA = HttpUtils.BASE_HOST + "order/checkArea.json"; // 检测区域
    public static final String CHECK_USERTOKEN_POST = HttpUtils.BASE_HOST + "customer/checkUserToken.json"; // 校验token
    public static final String SUBMIT_ORDER = HttpUtils.BASE_HOST + "order/submitorder.json"; // 下单
    public static final String TOPAY = HttpUtils.BASE_HOST + "order/toPay.json"; // 去支付
    public static final String UPDATE_PASSWORD = HttpUtils.BASE_HOST + "register/updatePassword.json"; // 找回密码(修改密码)
    public static final String ORDER_DELIVERER_SEND_DO = HttpUtils.BASE_HOST + "order/deliverer_order_send_do.json"; // 确认收货
    public static final String COUPONS_FOR_ORDER_HOST = HttpUtils.BASE_HOST + "coupon/getCouponSForOrder.json";     //查询可用优惠券
    public static final String CANCLE_ORDER_PARENT_HOST = HttpUtils.BASE_HOST + "order/cancleOrderParent.json";    //取消父订单
    public static final String CANCLE_ORDER_SON_HOST = HttpUtils.BASE_HOST + "order/cancleOrderSon.json";    //取消子订单
    public static final String QUERY_BIG_ORDER_DETAIL_HOST = HttpUtils.BASE_HOST + "order/queryBigOrderDetail.json";    //查询父订单详情
    public static final String QUERY_SON_ORDER_DETAIL_HOST = HttpUtils.BASE_HOST + "order/querySonOrderDetail.json";    //查询子订单详情
    public static final String FIND_ORDER_BY_ID_HOST = HttpUtils.BASE_HOST + "order/findByOrderNo.json";    //根据订单号查询订单
    public static final String QUERY_SKUINFO_BYID_HOST = HttpUtils.BASE_HOST + "search/querySkuInfoById.json";    //查询sku信息
    public static final String SUB_ORDER = HttpUtils.BASE_HOST + "order/suborder.json";

}
