/*
 * Binds a list of deal records to rows built from the item_shan layout, filling in an image, name,
 * discounted price, struck-through market price and discount rate for each. Each row also shows
 * either a countdown TimerView or a text label, chosen by the adapter's type and the record's
 * status. The list is held in hotList and read directly by getCount, getItem and getView, not
 * through ArrayAdapter's own storage. Neither setHotList nor setType refreshes the list on its
 * own.
 */
package com.dormedor.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormedor.app.R;
import com.dormedor.app.view.TimerView;
import com.dormedor.app.vo.HotVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ShanAdapter extends ArrayAdapter<HotVo> {
    
    /**
     * getCount calls size() on this list, so it must be set to a non-null list before the adapter
     * is shown.
     */
    private List<HotVo> hotList;  
    private Context _context;  
    private LayoutInflater _inflater;
    /**
     * Only the value "next" is tested; every other value, including this default, takes the
     * status-driven branch in getView, and a null value would throw there.
     */
    private String type="current";
    public ShanAdapter(Context context, int resource, List<HotVo> _hotList) {  
        // No list is handed to the base class, so its internal storage stays empty and the
        // overrides below supply all data; the resource id is unused, since getView inflates
        // item_shan itself.
        super(context, resource);  
        this.hotList = _hotList;  
        _context=context;
        this._inflater = LayoutInflater.from(_context); 
    }
    
    public void setHotList(List<HotVo> hotList){
    	this.hotList=hotList;
    }
    
    @Override
    public int getCount(){
    	return hotList.size();
    }
    
    @Override
    public HotVo getItem(int position) {
    	return hotList.get(position);
    }
    
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setType(String _type){
		type=_type;
	}
	
	@Override    
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder holder = null;  
        // Row views are recycled: the child lookups run once per inflated view and are cached in a
        // ViewHolder stored as the view's tag.
        if (convertView == null) { 
        	convertView = _inflater.inflate(R.layout.item_shan, null); 
        	holder = new ViewHolder();  
            holder.item_shan_img = (ImageView)convertView.findViewById(R.id.item_shan_img);  
            holder.item_shan_name = (TextView) convertView.findViewById(R.id.item_shan_name);
            holder.item_shan_price = (TextView) convertView.findViewById(R.id.item_shan_price);
            holder.item_shan_rate = (TextView) convertView.findViewById(R.id.item_shan_rate);
            holder.item_shan_market = (TextView) convertView.findViewById(R.id.item_shan_market);
            holder.item_shan_time = (TextView) convertView.findViewById(R.id.item_shan_time);
            holder.timerView = (TimerView) convertView.findViewById(R.id.timerView);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }
        final HotVo _hot=hotList.get(position);
        BitmapUtils bitmapUtils=new BitmapUtils(_context);
        // The fixed site prefix is stripped and then prepended again, so a relative path such as
        // img/a.jpg and an absolute one already carrying the prefix both end up with the prefix
        // exactly once.
        bitmapUtils.display(holder.item_shan_img, "http://www.store.example/"+_hot.getImg_url().replace("http://www.store.example/", ""));
        holder.item_shan_name.setText(_hot.getItem().getName());
        holder.item_shan_price.setText("￥"+_hot.getItem().getSku().getDiscount_rmbs_fmt());
        holder.item_shan_rate.setText(_hot.getDiscount_rate_fmt()+"折");
        holder.item_shan_market.setText("￥"+_hot.getItem().getSku().getMarket_rmbs_fmt());
        // setFlags replaces the paint's flags rather than adding to them, so anti-aliasing is set
        // alongside strike-through.
        holder.item_shan_market.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        
        if(type.equals("next")){
        	holder.timerView.setVisibility(View.GONE);
        	holder.item_shan_time.setVisibility(View.VISIBLE);
        	// A recycled row may carry a timer started for an earlier item, so branches that hide
        	// the timer also stop it.
        	holder.timerView.stop();
        	holder.item_shan_time.setText(_hot.getStart_date_fmt()+"开始");
        }else{
        	// Only records whose status equals the in-progress label 进行中 get a countdown; any
        	// other status is shown as plain text.
        	if(_hot.getHuman_status_name().equals("进行中")){
            	
            	holder.item_shan_time.setVisibility(View.GONE);
            	holder.timerView.setVisibility(View.VISIBLE);
            	try{
            		// The end date must be a numeric string; a value such as an empty string
            		// throws, and the row then falls back to showing the status text.
            		long time=Long.parseLong(_hot.getEnd_date());
                	holder.timerView.start(time);
            	}catch(NumberFormatException e){
            		holder.timerView.setVisibility(View.GONE);
                	holder.item_shan_time.setVisibility(View.VISIBLE);
                	holder.item_shan_time.setText(_hot.getHuman_status_name());
            	}
            }else{
            	holder.timerView.setVisibility(View.GONE);
            	holder.item_shan_time.setVisibility(View.VISIBLE);
            	holder.timerView.stop();
            	holder.item_shan_time.setText(_hot.getHuman_status_name());
            }
        }
        return convertView;    
    }  
    
    private final class ViewHolder {  
        public ImageView item_shan_img;  
        public TextView item_shan_name;  
        public TextView item_shan_price;
        public TextView item_shan_rate;
        public TextView item_shan_market;
        public TextView item_shan_time;
        public TimerView timerView;
    }
    
}
