/*
 * Loads the province, city and district table from a raw resource on a background thread at
 * startup into a static list, and answers area-code lookups against that list. getMyApplication
 * returns the instance set in onCreate, or builds a bare one when called before that. Until the
 * loader thread finishes, provinceModels is null and getAeraID returns "0".
 */
package com.qualelor.mall;

import android.app.Application;

import com.qualelor.mall.crash.CrashHandler;
import com.qualelor.mall.parse.CityDataHandler;
import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.province.DistrictModel;
import com.qualelor.mall.province.ProvinceModel;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class MyApplication extends Application {

	private static MyApplication myApplication;
	/**
	 * Public and static. Only the loader thread fills it, through setProvinceModels, so readers on
	 * other threads can see null until that thread finishes.
	 */
	public static List<ProvinceModel> provinceModels = null;

	public static List<ProvinceModel> getProvinceModels() {
		return provinceModels;
	}

	public static void setProvinceModels(List<ProvinceModel> provinceModels) {
		MyApplication.provinceModels = provinceModels;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The loader starts before myApplication is set, and its thread reads resources through
		// this instance directly.
		initCityData();
		myApplication = this;
		// 注册CrashHandler
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	public static MyApplication getMyApplication() {
		if (myApplication == null) {
			myApplication = new MyApplication();
		}
		return myApplication;
	}

	private void initCityData() {
		new Thread() {
			public void run() {
				super.run();
				String data = "";
					try {
						InputStream inputStream = getResources().openRawResource(R.raw.area_data);
						// available() is taken as the whole file length, and the file is read until
						// the buffer is full.
						int length = inputStream.available();
						byte[] buffer = new byte[length];
						new DataInputStream(inputStream).readFully(buffer);

						// If reading throws, data keeps its initial value and is still passed to
						// CityDataHandler.
						data = EncodingUtils.getString(buffer, "utf-8");
						inputStream.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

                setProvinceModels( CityDataHandler.getCityData(data));
			};
		}.start();
	}
	
    /**
     * Walks provinces, then cities, then districts, matching names exactly. A full match returns
     * the district's zipcode. If the matched city has no districts, it returns the city's code
     * whatever the county is. It returns "0" when nothing matches or the data is not loaded. When
     * a city matches but no county does, the search goes on to later cities and provinces, so the
     * first match that yields a result wins.
     */
    public String getAeraID(String province,String city,String county)
    {
    	String areacode = "0";
    	if (provinceModels!=null)
    	{
    		for (int i=0;i<provinceModels.size();i++)
    		{
    			if (provinceModels.get(i).getName().equals(province))
    			{
    				List<CityModel>  cityModels = provinceModels.get(i).getCityList();
    				if (cityModels!=null && cityModels.size()>0)
    				{
    					for (int j=0;j<cityModels.size();j++)
    					{
    						if (cityModels.get(j).getName().equals(city))
    						{
    							List<DistrictModel> districtModels = cityModels.get(j).getDistrictList();
    							if (districtModels!=null && districtModels.size()>0)
    							{
    								for (int k =0;k<districtModels.size();k++)
    								{
    									if (districtModels.get(k).getName().equals(county))
    									{
    										return districtModels.get(k).getZipcode();
    									}
    								}
    							}else
    							{
    								return cityModels.get(j).getCode();
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    	return areacode;
    }

}
