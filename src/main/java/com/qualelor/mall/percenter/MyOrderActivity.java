/*
 * Shows the signed-in user's orders as a paged list, with a horizontal tab strip that filters them
 * by order type on the device. Each time the screen resumes, the accumulated orders are cleared
 * and page 1 is requested through HttpUtils, with the activity itself as the callback.
 * onSuccessData turns the JSON reply into OrderBeans and adds them to data, skipping any whose
 * order code is already there, then posts a message to mHandler. The handler advances currentPage,
 * reapplies the tab in selectIndex through updataListview and ends the pull-up gesture. A pull-up
 * asks for currentPage again, so pages only advance on success.
 */
package com.qualelor.mall.percenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.qualelor.mall.R;
import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.bean.OrderBean;
import com.qualelor.mall.bean.UserBean;
import com.qualelor.mall.db.DBUserManager;
import com.qualelor.mall.pullview.PullToRefreshLayout;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.ImageUtils;
import com.qualelor.mall.utils.LogUtils;
import com.qualelor.mall.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both the tab strip and the order list report clicks to the single onItemClick here, which tells
 * them apart by the parent view id.
 */
public class MyOrderActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, HttpUtils.HttpFinalListenner,PullToRefreshLayout.OnRefreshListener {
	private static final int MSG_SUCCESS=1000;
	private static final int MSG_FAILD=1001;
	private static final int MSG_EMPTY=1002;
	private ImageView back;
	private HorizontalListView gallery;
	private ListView listView;
	/**
	 * Master list of every order loaded since the last onResume, across all pages, holding at most
	 * one bean per order code.
	 */
	private List<OrderBean> data=new ArrayList<OrderBean>();
	/**
	 * Filtered view of data for the current tab. The same instance is handed to the adapter and
	 * indexed by list clicks, so the two always agree on positions.
	 */
	private List<OrderBean> selectData=new ArrayList<OrderBean>();
	private MyOrderGalleryAdapter galleryAdapter;
	private MyOrderListViewAdapter listViewAdapter;
	private ProgressBar progressBar;
	private RelativeLayout emptyLayout;
	/**
	 * Remembered tab position, so that data arriving later is filtered with the tab the user last
	 * picked rather than reset to the first one.
	 */
	private int selectIndex=0;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Next page to request: reset to 1 on resume and raised only when a reply is handled as
	 * MSG_SUCCESS.
	 */
	private int currentPage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_acitvity);
		initUI();
	}
	
	
	/**
	 * Sends nothing when no user is stored, and the progress bar is then left untouched. Every
	 * request asks for 30 orders with an empty orderStatus, so all order types arrive together and
	 * are split into tabs only on the device.
	 */
	private void initData(int page) {
		UserBean userBean=DBUserManager.getInstance().find();
		if(userBean!=null){
			Map<String, Object> maps=new HashMap<String, Object>();
			maps.put("userToken", userBean.getUserToken());
			maps.put("currentPage", page);
			maps.put("showCount", 30);
			maps.put("orderStatus", "");
			progressBar.setVisibility(View.VISIBLE);
			HttpUtils.postHttpFinal(maps, HttpUtils.ORDER_LIST_HOST, 0,this);
		}
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		data.clear();
		currentPage=1;
		initData(1);
	}



	/**
	 * Pull-down is disabled, so only the pull-up gesture reaches this listener, through
	 * onLoadMore. The list adapter starts on data, but the first updataListview call switches it
	 * to selectData.
	 */
	private void initUI() {	
		setTopTitle(getString(R.string.my_order));
		hideTopRight();
		gallery = (HorizontalListView) findViewById(R.id.myorder_gallery);
		galleryAdapter = new MyOrderGalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(this);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		
		
		refreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
		refreshLayout.setCanPullDown(false);
		refreshLayout.setOnRefreshListener(this);
		
		listView=(ListView)findViewById(R.id.myorder_listView);
		listViewAdapter = new MyOrderListViewAdapter(this, data);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(this);
		emptyLayout=(RelativeLayout)findViewById(R.id.order_empty_layout);
		emptyLayout.setVisibility(View.GONE);
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {	
		// A tab click stores the position and refilters the orders already loaded, without any new
		// request.
		if(parent.getId()==R.id.myorder_gallery){
			selectIndex=position;
			galleryAdapter.setSelecctIndex(position);
			updataListview(position);
		}else if(parent.getId()==R.id.myorder_listView){
			Intent mIntent=new Intent(this, MyOrderDetailsActivity.class);
			// position indexes selectData, the list actually on screen for the current tab, not
			// the unfiltered data.
			mIntent.putExtra("Order_Code_Name_order", selectData.get(position));
			startActivity(mIntent);
		}
		
	}

	/**
	 * The empty view depends on data, not on the filtered result. A tab with no matching orders
	 * therefore shows a blank list without the empty view, as long as some other tab has orders.
	 */
	private void updataListview(int index) {	
		if(data!=null&&data.size()>0){
			emptyLayout.setVisibility(View.GONE);
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
		}
		// The positions map to order types: 2 shows types 1 or 6, 4 shows 32 or 31, and -1 fills
		// the slots that are not needed. A position outside 0 to 5 leaves the current list as it
		// is.
		switch (index) {
		
		case 0://全部
			selectData.clear();
			selectData.addAll(data);
			listViewAdapter.refush(selectData);
			break;
		case 1://待付款
			listViewAdapter.refush(getNewData(0, -1, -1));
			break;
		case 2://待收货
			listViewAdapter.refush(getNewData(1, 6, -1));
			break;
		case 3://待评价
			listViewAdapter.refush(getNewData(2, -1, -1));
			break;
		case 4://退料/售后
			listViewAdapter.refush(getNewData(32, 31, -1));
			break;
		case 5://已取消
			listViewAdapter.refush(getNewData(30, -1, -1));
			break;
		default:
			
			break;
		}
	}


	/**
	 * Refills the shared selectData instead of building a new list, keeping the adapter and the
	 * click handler on one instance. An order is kept when its type equals any of the three
	 * arguments.
	 */
	private List<OrderBean> getNewData(int type,int type2,int type3){
		selectData.clear();
		for(int i=0;i<data.size();i++){
			if(data.get(i).getType()==type||data.get(i).getType()==type2||data.get(i).getType()==type3){
				selectData.add(data.get(i));
			}
		}
		return selectData;
	}
	
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg,int type) {
		LogUtils.i(strMsg);
		progressBar.setVisibility(View.GONE);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(MSG_FAILD);
		}
	}



	@SuppressWarnings("rawtypes")
	@Override
	public void onSuccessData(String strData,int type) {
		progressBar.setVisibility(View.GONE);
		if(strData!=null&&!strData.equals("")){
			List<Map> parentOrdersData=JSON.parseArray(strData, Map.class);
			if(parentOrdersData!=null&&parentOrdersData.size()>0){
				for(int i=0;i<parentOrdersData.size();i++){
					Map<String, Object> orderMap=parentOrdersData.get(i);
					if(orderMap!=null){
						// Selects one of two layouts. When parentStatus is "0", each child order
						// that is not deleted becomes its own bean. For any other value, all the
						// children are merged into one bean for the parent.
						String orderStatus=orderMap.get("parentStatus").toString();
						if(orderStatus.equals("0")){
							List<Map> newData=JSON.parseArray(
									orderMap.get("orders").toString(), Map.class);
							if(newData!=null&&newData.size()>0){
								for(int j=0;j<newData.size();j++){
									Map<String, Object> newOrder= newData.get(j);
									if(newOrder!=null){
										String delStatus=newOrder.get("delFlag").toString();
										if(delStatus.equals("0")){
											///开始解析
											OrderBean orderBean=new OrderBean();
											orderBean.setTime(newOrder.get("createTime").toString());
											if(newOrder.get("merchantName")!=null){
												orderBean.setShopName(newOrder.get("merchantName").toString());
											}else{
												orderBean.setShopName("");
											}
											orderBean.setOrderId(newOrder.get("id").toString());
											orderBean.setOrderCode(newOrder.get("orderCode").toString());
											if(newOrder.get("orderStatus")!=null){
												orderBean.setType(Integer.parseInt(newOrder.get("orderStatus").toString()));
											}else{
												orderBean.setType(30);//没有的显示已取消
											}
											orderBean.setParentCode(newOrder.get("parentCode").toString());
											orderBean.setParentStatus(orderStatus);
											orderBean.setAllPrice(newOrder.get("orderPrice").toString());
											orderBean.setOldPrice(newOrder.get("orderOldPrice").toString());
											orderBean.setOrderPrePrice(newOrder.get("orderPrePrice").toString());
											
											// sonNum must be an integer string, because parseInt
											// throws on anything else.
											orderBean.setSonNum(Integer.parseInt(newOrder.get("sonNum").toString()));
											List<Map> goodsDtatList=JSON.parseArray(
													newOrder.get("orderGoodss").toString(), Map.class);
											List<GoodsBean> goods=new ArrayList<GoodsBean>();
											if(goodsDtatList!=null&&goodsDtatList.size()>0){
												for(int k=0;k<goodsDtatList.size();k++){
													Map<String, Object> goodsDataMap=goodsDtatList.get(k);
													GoodsBean good=new GoodsBean();
													good.setGoods_id(goodsDataMap.get("goodsInfoId").toString());
													good.setGoodsproductId(goodsDataMap.get("goodsId").toString());
													// productSku arrives as a nested JSON string and
													// must be parsed again before the name and image id
													// can be read.
													Map productSkuMap= JSON.parseObject(goodsDataMap.get("productSku").toString());
													good.setProductName(productSkuMap.get("goodsInfoName").toString());
													String url=productSkuMap.get("goodsInfoImgId").toString();
													url=ImageUtils.getImageURL(url, ImageUtils.IMG_TYPE_220);
													good.setGoods_image(url);
													good.setCount(Integer.parseInt(goodsDataMap.get("goodsInfoNum").toString()));
													good.setNewPrice(goodsDataMap.get("goodsInfoPrice").toString());
													good.setOldPrice(goodsDataMap.get("goodsInfoOldPrice").toString());
													//商品属性选择
													List<Map> specVoList = JSON.parseArray(goodsDataMap.get("specVoList").toString(), Map.class);
													// Builds a text such as "Color:Red  Blue  " for a
													// spec named Color with details Red and Blue. Each
													// spec entry adds its name followed by all of its
													// detail names, and the entries are joined in array
													// order.
													String specName="";
													for(int n=0;n<specVoList.size();n++){
														Map specMap=specVoList.get(n);
														if(specMap!=null){
															if(specMap.get("spec")!=null){
																Map spec=JSON.parseObject(specMap.get("spec").toString(),Map.class);
																if(spec.get("specName")!=null){
																	specName+=spec.get("specName").toString()+":";
																}
															}
															Object specDetails=specMap.get("specVoList");
															if(specDetails!=null){
																List<Map> specDetailList = JSON.parseArray(specDetails.toString(),Map.class);
																if(specDetailList.size()>0){
																	for(int m2 = 0 ; m2<specDetailList.size() ;m2++){
																		specName +=specDetailList.get(m2).get("specDetailName").toString()+"  ";
																	}
																}
															}
															
														}
													
													}
													//赠品
													List<Map> gifts = JSON.parseArray(goodsDataMap.get("giftObj").toString(), Map.class);
													// Each gift entry holds further nested JSON strings:
													// giftObj for the count, productObj for product
													// fields and skuObj for the image. The gift list is
													// set on the goods only when at least one gift
													// exists.
													if(gifts!=null&&gifts.size()>0){
														List<GoodsBean> giftGoods=new ArrayList<GoodsBean>();
														for(int l=0;l<gifts.size();l++){
															Map<String, Object> gift_data= gifts.get(l);
															GoodsBean giftGood=new GoodsBean();
															Map<String, Object> gift_info=JSON.parseObject(gift_data.get("giftObj").toString(),Map.class);
															giftGood.setCount(Integer.parseInt(gift_info.get("gifNum").toString()));
															giftGood.setGoods_id(gift_data.get("goodSkuId").toString());
															Map<String, Object> productObj=JSON.parseObject(gift_data.get("productObj").toString(),Map.class);
															giftGood.setGoodsDeno(productObj.get("goodsDeno").toString());
															giftGood.setGoodsproductId(productObj.get("id").toString());
															giftGood.setGoodsScore(Double.parseDouble(productObj.get("goodsScore").toString()));
															giftGood.setNewPrice(productObj.get("goodsPrice").toString());
															Map<String, Object> gigSkuObj=JSON.parseObject(gift_data.get("skuObj").toString(),Map.class);
															giftGood.setGoods_image(ImageUtils.getImageURL(gigSkuObj.get("goodsInfoImgId").toString(), ImageUtils.IMG_TYPE_220));
															giftGood.setProductInfo(gift_data.get("specValue").toString());
															giftGoods.add(giftGood);
														}
														good.setGigGoodsBeans(giftGoods);
													}
													good.setProductInfo(specName);
													goods.add(good);
												}
											}
											orderBean.setGoodsBeans(goods);
											// Child orders are deduplicated by their own
											// orderCode, so an order returned again on a later
											// page keeps the first copy.
											checkOrderIsExist(orderBean);
										}
									}
								}
							}
						}else{
							//子父单
							OrderBean parentBean=new OrderBean();
							// A merged order uses parentCode as its orderCode as well, so
							// deduplication and the details screen both key it by the parent code.
							parentBean.setTime(orderMap.get("createTime").toString());
							parentBean.setShopName("");
							parentBean.setOrderId(orderMap.get("id").toString());
							parentBean.setParentCode(orderMap.get("parentCode").toString());
							parentBean.setOrderCode(orderMap.get("parentCode").toString());
							parentBean.setParentStatus(orderStatus);
							
							List<Map> newData=JSON.parseArray(
									orderMap.get("orders").toString(), Map.class);
							// Running totals over the child orders that are not deleted. For
							// example, children priced "10.5" and "20" give allPrice 30.5, stored
							// as "30.5".
							double allPrice=0;
							double oldPrice=0;
							double prePrice=0;
							List<GoodsBean> good_list=new ArrayList<GoodsBean>();
							if(newData!=null&&newData.size()>0){
								for(int j=0;j<newData.size();j++){
									Map<String, Object> newOrder= newData.get(j);
									if(newOrder!=null){
										String delStatus=newOrder.get("delFlag").toString();
										if(delStatus.equals("0")){
											allPrice+=Double.parseDouble(newOrder.get("orderPrice").toString());
											oldPrice+=Double.parseDouble(newOrder.get("orderOldPrice").toString());
											prePrice+=Double.parseDouble(newOrder.get("orderPrePrice").toString());
											///开始解析
											if(newOrder.get("orderStatus")!=null){
												// Written again for each child that is not deleted,
												// so the merged order takes the type and sonNum of
												// the last such child in the array.
												parentBean.setType(Integer.parseInt(newOrder.get("orderStatus").toString()));
											}else{
												parentBean.setType(30);//没有的显示已取消
											}
											parentBean.setSonNum(Integer.parseInt(newOrder.get("sonNum").toString()));
											List<Map> goodsDtatList=JSON.parseArray(
													newOrder.get("orderGoodss").toString(), Map.class);
											if(goodsDtatList!=null&&goodsDtatList.size()>0){
												for(int k=0;k<goodsDtatList.size();k++){
													Map<String, Object> goodsDataMap=goodsDtatList.get(k);
													GoodsBean good=new GoodsBean();
													good.setGoods_id(goodsDataMap.get("goodsInfoId").toString());
													good.setGoodsproductId(goodsDataMap.get("goodsId").toString());
													Map productSkuMap= JSON.parseObject(goodsDataMap.get("productSku").toString());
													good.setProductName(productSkuMap.get("goodsInfoName").toString());
													String url=productSkuMap.get("goodsInfoImgId").toString();
													url=ImageUtils.getImageURL(url, ImageUtils.IMG_TYPE_220);
													good.setGoods_image(url);
													good.setCount(Integer.parseInt(goodsDataMap.get("goodsInfoNum").toString()));
													good.setNewPrice(goodsDataMap.get("goodsInfoPrice").toString());
													good.setOldPrice(goodsDataMap.get("goodsInfoOldPrice").toString());
													//商品属性选择
													List<Map> specVoList = JSON.parseArray(goodsDataMap.get("specVoList").toString(), Map.class);
													String specName="";
													for(int n=0;n<specVoList.size();n++){
														Map specMap=specVoList.get(n);
														if(specMap!=null){
															if(specMap.get("spec")!=null){
																Map spec=JSON.parseObject(specMap.get("spec").toString(),Map.class);
																if(spec.get("specName")!=null){
																	specName+=spec.get("specName").toString()+":";
																}
															}
															Object specDetails=specMap.get("specVoList");
															if(specDetails!=null){
																List<Map> specDetailList = JSON.parseArray(specDetails.toString(),Map.class);
																if(specDetailList.size()>0){
																	for(int m2 = 0 ; m2<specDetailList.size() ;m2++){
																		specName +=specDetailList.get(m2).get("specDetailName").toString()+"  ";
																	}
																}
															}
															
														}
													
													}
													//赠品
													List<Map> gifts = JSON.parseArray(goodsDataMap.get("giftObj").toString(), Map.class);
													if(gifts!=null&&gifts.size()>0){
														List<GoodsBean> giftGoods=new ArrayList<GoodsBean>();
														for(int l=0;l<gifts.size();l++){
															Map<String, Object> gift_data= gifts.get(l);
															GoodsBean giftGood=new GoodsBean();
															Map<String, Object> gift_info=JSON.parseObject(gift_data.get("giftObj").toString(),Map.class);
															giftGood.setCount(Integer.parseInt(gift_info.get("gifNum").toString()));
															giftGood.setGoods_id(gift_data.get("goodSkuId").toString());
															Map<String, Object> productObj=JSON.parseObject(gift_data.get("productObj").toString(),Map.class);
															giftGood.setGoodsDeno(productObj.get("goodsDeno").toString());
															giftGood.setGoodsproductId(productObj.get("id").toString());
															giftGood.setGoodsScore(Double.parseDouble(productObj.get("goodsScore").toString()));
															giftGood.setNewPrice(productObj.get("goodsPrice").toString());
															Map<String, Object> gigSkuObj=JSON.parseObject(gift_data.get("skuObj").toString(),Map.class);
															giftGood.setGoods_image(ImageUtils.getImageURL(gigSkuObj.get("goodsInfoImgId").toString(), ImageUtils.IMG_TYPE_220));
															giftGood.setProductInfo(gift_data.get("specValue").toString());
															giftGoods.add(giftGood);
														}
														good.setGigGoodsBeans(giftGoods);
													}
													good.setProductInfo(specName);
													good_list.add(good);
												}
											}
										}
									}
								}
								// Totals and goods are set only when the orders array is
								// non-empty. A parent whose children are all deleted still gets
								// prices of "0.0" and an empty goods list.
								parentBean.setAllPrice(allPrice+"");
								parentBean.setOldPrice(oldPrice+"");
								parentBean.setOrderPrePrice(prePrice+"");
								parentBean.setGoodsBeans(good_list);
							}
							// Added even when no child survived the delFlag check.
							checkOrderIsExist(parentBean);
						}
					}
				}
				// Sent whenever the array had at least one entry, even if every order in it was
				// skipped or already present, so the page still advances.
				if(mHandler!=null){
					mHandler.sendEmptyMessage(MSG_SUCCESS);
				}
				return;
			}
			
		}
		// No (further) orders: the list still shows, and the pull ends, but the page stays.
		if(mHandler!=null){
			mHandler.sendEmptyMessage(MSG_EMPTY);
		}
	}

	/**
	 * Linear scan of data by orderCode for each new bean. The first bean stored for a code wins,
	 * and later copies with newer fields are dropped until the next onResume clears data.
	 */
	private void checkOrderIsExist(OrderBean orderBean) {
	//已经存在的订单不再重复添加
		if(data.size()>0){
			boolean isExist=false;
			for(OrderBean bean:data){
				if(bean.getOrderCode().equals(orderBean.getOrderCode())){
					isExist=true;
					break;
				}
			}
			if(!isExist){
				data.add(orderBean);
			}
		}else{
			data.add(orderBean);
		}
	}

	@Override
	public void onSuccessErrData(String code,String strErrMsg,int type) {
		progressBar.setVisibility(View.GONE);
		LogUtils.i(strErrMsg);
		if(mHandler!=null){
			mHandler.sendEmptyMessage(MSG_FAILD);
		}
	}



	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
	}


	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Requests the page after the last one handled as successful. For example, after page 1
		// loads, currentPage is 2, so the first pull-up fetches page 2.
		initData(currentPage);
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it uses
	 * that thread's Looper. Every list update and pull-finish call goes through it.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only MSG_SUCCESS raises the page number. MSG_EMPTY and MSG_FAILD both leave
			// currentPage as it is, so the same page is asked for again.
			if(msg.what==MSG_SUCCESS){
				currentPage++;
				updataListview(selectIndex);
				// Passes 0 after success and empty replies, and 1 after failures, as the finish
				// state given to PullToRefreshLayout.
				refreshLayout.refreshFinish(0);
			}else if(msg.what==MSG_EMPTY){
				updataListview(selectIndex);
				refreshLayout.refreshFinish(0);
			}else if(msg.what==MSG_FAILD){
				refreshLayout.refreshFinish(1);
			}
		};
	};
		
}
