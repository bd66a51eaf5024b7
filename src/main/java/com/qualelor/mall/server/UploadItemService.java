/*
 * Bound service whose binder exposes uploadItem. That call reads the records DBCollectionManager
 * returns for findAll(1) and sends each one through HttpUtils.clickAddCartAndSaveDataItem. A null
 * or empty result sends nothing.
 */
package com.qualelor.mall.server;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qualelor.mall.bean.GoodsBean;
import com.qualelor.mall.db.DBCollectionManager;
import com.qualelor.mall.utils.HttpUtils;
import com.qualelor.mall.utils.LogUtils;

import java.util.List;

public class UploadItemService extends Service {
	public UploadItemService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder; callers cast it to IService to start the upload.
		return new MyBinder();
	}

	public void methidInService() {
		LogUtils.i("----im method in service----开始上传购物车数据");
		List<GoodsBean> goodsBeans = DBCollectionManager.getInstance().findAll(1);
		if (goodsBeans != null && goodsBeans.size() > 0) {
			for (GoodsBean bean : goodsBeans) {
				HttpUtils.clickAddCartAndSaveDataItem(bean);
			}
		}
	}

	public interface IService {
		void uploadItem();
	}

	private class MyBinder extends Binder implements IService {

		@Override
		public void uploadItem() {
			methidInService();
		}
	}
}
