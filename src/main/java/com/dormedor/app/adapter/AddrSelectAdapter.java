/*
 * Binds a list of ChildAddrVo entries, one name per row, as a plain BaseAdapter whose list can be
 * swapped through set_addrList.
 */
package com.dormedor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormedor.app.R;
import com.dormedor.app.vo.ChildAddrVo;

import java.util.List;

public class AddrSelectAdapter extends BaseAdapter
{
    private LayoutInflater _inflater;

    private Context _context;

    private  List<ChildAddrVo> _addrList = null;

    
    public AddrSelectAdapter(Context context, int ResourceId,
            List<ChildAddrVo> objects)
    {
        _context = context;

        _inflater = LayoutInflater.from(_context);
        
        _addrList = objects;
    }

    public int getCount()
    {
       
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return _addrList == null ? 0 : _addrList.size();
    }

    public ChildAddrVo getItem(int position)
    {
        return _addrList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    
    
    
    public List<ChildAddrVo> get_addrList() {
		return _addrList;
	}

	public void set_addrList(List<ChildAddrVo> _addrList) {
		// Only the reference is replaced; the attached view shows the new list once
		// notifyDataSetChanged is called on this adapter.
		this._addrList = _addrList;
	}

	public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        if (convertView == null)
        {
            convertView = _inflater.inflate(R.layout.item_address, null);

            vh = new ViewHolder();

            vh._tv_addr_item = (TextView) convertView.findViewById(R.id.tv_addr_item);

            // The holder is kept on the row view, so recycled rows skip the findViewById lookup.
            convertView.setTag(vh);

        }
        else
        {
            vh = (ViewHolder) convertView.getTag();
        }

        ChildAddrVo _addr = _addrList.get(position);

        vh._tv_addr_item.setText(_addr.getName());

        return convertView;
    }

    private final class ViewHolder
    {
        public TextView _tv_addr_item;
    }

}
