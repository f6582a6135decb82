/*
 * Binds street listing records to rows showing an image, title and price. The layout is chosen
 * from an app-wide grid/list flag, but only when a new row view is inflated, so recycled views
 * keep the layout they were created with. The context passed in must be an Activity whose
 * application is MyApp, because getView casts to both. As in the other adapters, data is read from
 * the list held here rather than from ArrayAdapter's storage.
 */
package com.dormedor.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormedor.app.MyApp;
import com.dormedor.app.R;
import com.dormedor.app.vo.StreetVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class StreetAdapter extends ArrayAdapter<StreetVo> {
    
    private List<StreetVo> streetList;  
    private Context _context;  
    private LayoutInflater _inflater;  

    public StreetAdapter(Context context, int ResourceId, List<StreetVo> _streetList) {  
        // The base class gets no list, so the size and item overrides below are what the list view
        // actually uses.
        super(context, ResourceId);  
        this._context = context;  
        this._inflater = LayoutInflater.from(_context); 
        this.streetList = _streetList;
    }
    
    @Override
    public int getCount(){
    	return streetList.size();
    }
    
    @Override
    public StreetVo getItem(int position) {
    	return streetList.get(position);
    }
    
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override    
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder holder = null;  
        if (convertView == null) {
        	// Both casts throw ClassCastException if the adapter was built with a non-Activity
        	// context or another Application class.
        	Activity _activity=(Activity)_context;
        	MyApp application=(MyApp)_activity.getApplication();
        	if(application.itemlist_layout_is_grid){
        		 convertView = _inflater.inflate(R.layout.item_street_gird, null);
        	}else{
        		convertView = _inflater.inflate(R.layout.item_street, null);
        	}
        	
        	holder = new ViewHolder();  
            holder.street_img = (ImageView)convertView.findViewById(R.id.street_img);  
            holder.street_title = (TextView) convertView.findViewById(R.id.street_title);
            holder.street_price = (TextView) convertView.findViewById(R.id.street_price);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder)convertView.getTag();  
        }
        
        final StreetVo street=streetList.get(position);
        
        holder.street_title.setText(street.getName());
        // The price is prefixed with the yen/yuan sign, so a price of 59 shows as ¥59.
        holder.street_price.setText("\u00a5"+street.getPrice());
        
        BitmapUtils bitmapUtils=new BitmapUtils(_context);
        // Stripping and re-adding the fixed site prefix yields one prefix whether the stored path
        // is relative or absolute.
        bitmapUtils.display(holder.street_img, "http://www.store.example/"+street.getImg().replace("http://www.store.example/", ""));
        return convertView;    
    }  
    
    private final class ViewHolder {  
        public ImageView street_img;  
        public TextView street_title;  
        public TextView street_price;
    }
    
}
