/*
 * Lists saved addresses. While MyApp.addrId is non-null, each row becomes a pick control: the icon
 * marks the row whose recvid equals addrId. Tapping an icon stores that row's recvid in addrId and
 * finishes the hosting activity. If addrId matches no row, the first row is marked and adopted as
 * the choice. The context must be an Activity, since it is cast to reach MyApp.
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
import com.dormedor.app.vo.AddrVo;

import java.util.List;

public class AddrListAdapter extends ArrayAdapter<AddrVo>
{
    private LayoutInflater _inflater;

    private Context _context;

    private List<AddrVo> _addrList;

    public AddrListAdapter(Context context, int ResourceId,
            List<AddrVo> objects)
    {
        // The list is not handed to ArrayAdapter, so getCount, getItem and getView all read
        // _addrList, and _addrList must be non-null.
        super(context, ResourceId);

        _context = context;

        _inflater = LayoutInflater.from(_context);

        _addrList = objects;
    }

    public int getCount()
    {
        return _addrList.size();
    }

    public AddrVo getItem(int position)
    {
        return _addrList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;

        if (convertView == null)
        {
            convertView = _inflater.inflate(R.layout.item_addr, null);

            vh = new ViewHolder();

            vh.addr_name = (TextView) convertView.findViewById(R.id.addr_name);
            vh.addr_phone = (TextView) convertView
                    .findViewById(R.id.addr_phone);

            vh.addr_pre = (TextView) convertView.findViewById(R.id.addr_pre);
            vh.addr_postcode = (TextView) convertView
                    .findViewById(R.id.addr_postcode);

            vh.addr_select = (ImageView) convertView
                    .findViewById(R.id.addr_select);

            vh.addr_select.setOnClickListener(onClick);

            convertView.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) convertView.getTag();
        }

        AddrVo _addr = _addrList.get(position);

        vh.addr_name.setText(_addr.getName());
        vh.addr_phone.setText(_addr.getMobile());

        // The prefix and the address are joined with no separator.
        vh.addr_pre.setText(_addr.getPre() + _addr.getAddress());
        vh.addr_postcode.setText(_addr.getPostcode());

        Activity _activity = (Activity) _context;
        MyApp application = (MyApp) _activity.getApplication();

        if (application.addrId != null)
        {
            vh.addr_select.setBackgroundResource(R.drawable.select);
            vh.addr_select.setVisibility(View.VISIBLE);
            // The recvid stored as the tag is what the click listener copies into addrId.
            vh.addr_select.setTag(_addr.getRecvid());

            // 设定当前列表中的某一个对象被选中
            if (application.addrId.equals(_addr.getRecvid()))
            {
                vh.addr_select.setBackgroundResource(R.drawable.selected);
            }

            // 当所有对象都没有被选中时, 也就是有可能是刚刚删除了, 那么在列表中的第一条设为选中
            if (position == 0 && noExist())
            {
                // Example: addrId names an address that was just deleted. noExist scans every row
                // and finds no match, so row 0's recvid becomes the new addrId and its icon is
                // shown as selected.
                vh.addr_select.setBackgroundResource(R.drawable.selected);
                application.addrId = _addr.getRecvid();
            }

        }
        return convertView;
    }

    /**
     * 从 addrList 来检测 addrId 是否存在, 如果没有则返回 true
     */
    private boolean noExist()
    {
        Activity _activity = (Activity) _context;
        MyApp application = (MyApp) _activity.getApplication();
        for (AddrVo _addr_tmp : _addrList)
        {
            // Called only from the branch where addrId is non-null, so equals is never called on
            // null here.
            if (application.addrId.equals(_addr_tmp.getRecvid()))
                return false;
        }
        return true;
    }

    private final View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.addr_select:
                // 用户确定选择某个新收货地址后，保存在application中的addrId并关闭该页面
                Activity _activity = (Activity) _context;

                MyApp application = (MyApp) _activity.getApplication();

                // recvid
                application.addrId = v.getTag().toString();

                // The picker closes right after the choice is stored; the result travels through
                // MyApp, not through an Intent result.
                _activity.finish();

                break;
            }
        }
    };

    private final class ViewHolder
    {
        public TextView addr_name;
        public TextView addr_phone;
        public ImageView addr_select;
        public TextView addr_pre;
        public TextView addr_postcode;
    }

}
