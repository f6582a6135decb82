/*
 * Renders brands as rows showing getName, getName_ko and a logo that xUtils BitmapUtils loads from
 * the shop's brand upload path. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.dormedor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormedor.app.R;
import com.dormedor.app.vo.BrandVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class BrandAdapter extends ArrayAdapter<BrandVo> 
{
	private LayoutInflater _inflater;
    private Context _context;
    private List<BrandVo> _brandList;	

    public List<BrandVo> getCateList() {
		return _brandList;
	}
	
    public BrandAdapter(Context context, int resource, List<BrandVo> list) 
    {
    	// Only the context and resource go to ArrayAdapter. Counts and items come from _brandList,
    	// so the list must be non-null.
    	super(context, resource);
    	_brandList = list;
        _context = context;
        _inflater = LayoutInflater.from(_context);
	}
	
    public int getCount() 
    {
        return _brandList.size();
    }

    public BrandVo getItem(int position) 
    {
        return _brandList.get(position);
    }

    public long getItemId(int position) 
    {
        return position;    
    }  

    public View getView(int position, View convertView, ViewGroup parent) 
    {  
    	ViewHolder vh;
        if (convertView == null)
        {  
            convertView = _inflater.inflate(R.layout.item_brand, null);
                       
            vh = new ViewHolder();
            vh.name = (TextView) convertView.findViewById(R.id.tv_brand);
            vh.kr_name = (TextView) convertView.findViewById(R.id.tv_brand_kr);
            vh.brand_img = (ImageView) convertView.findViewById(R.id.iv_brand);
            convertView.setTag(vh);
            
        }
        else
        {
            vh = (ViewHolder) convertView.getTag();
        } 
        
        BrandVo model = _brandList.get(position);  
        
        vh.name.setText(model.getName());
        vh.kr_name.setText(model.getName_ko());
        // The logo URL is the fixed brand upload path followed by getLogo(). The same string is
        // stored as the tag and passed to display.
        vh.brand_img.setTag("http://www.shopsite.example/upload/brand/"+ model.getLogo());
        
        // A new BitmapUtils is created on every bind, and display loads the image into the row's
        // ImageView.
        BitmapUtils bitmapUtils = new BitmapUtils(_context);
        bitmapUtils.display(vh.brand_img, "http://www.shopsite.example/upload/brand/"+ model.getLogo());  
        
        return convertView;  
    }  
    
    private final class ViewHolder 
    {   
        public TextView name;  
        public TextView kr_name;  
        public ImageView brand_img;  
    } 
}
