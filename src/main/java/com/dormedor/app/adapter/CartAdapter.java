/*
 * Shows cart lines with an image, names, price, quantity and a three-state select icon. In edit
 * mode (numSelectorIsShow), the name is swapped for a quantity stepper. Selection clicks and
 * quantity edits write straight into the shared skulist, then pass the whole list to the optional
 * AdapterCallBackNum. The +/- buttons only change the EditText text; the TextWatcher is what
 * clamps the value between 1 and the stock and stores it on the item's CartVo.
 */
package com.dormedor.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormedor.app.R;
import com.dormedor.app.vo.Sku_listVo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CartAdapter extends ArrayAdapter<Sku_listVo>
{

	private LayoutInflater _inflater;

	/**
	 * Changed by the owner through setNumSelectorIsShow; rows show the change only when getView
	 * runs again.
	 */
	private boolean numSelectorIsShow = false;

	private Context _context;

	private List<Sku_listVo> skulist;
	private AdapterCallBackNum mCallback;

	public CartAdapter(Context context, int resource, List<Sku_listVo> _skulist)
	{
		super(context, resource);

		_context = context;

		_inflater = LayoutInflater.from(_context);

		skulist = _skulist;
	}

	public int getCount()
	{
		return skulist.size();
	}

	public Sku_listVo getItem(int position)
	{
		return skulist.get(position);

	}

	public long getItemId(int position)
	{
		return position;
	}

	public boolean getNumSelectorIsShow()
	{
		return numSelectorIsShow;
	}

	public void setNumSelectorIsShow(boolean numSelectorIsShow)
	{
		this.numSelectorIsShow = numSelectorIsShow;
	}

	public List<Sku_listVo> getSkulist()
	{
		return skulist;
	}

	public void setSkulist(List<Sku_listVo> skulist)
	{
		this.skulist = skulist;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		if (convertView == null)
		{
			convertView = _inflater.inflate(R.layout.item_cart, null);
			vh = new ViewHolder();

			vh.cart_img = (ImageView) convertView.findViewById(R.id.cart_img);
			vh.cart_name = (TextView) convertView.findViewById(R.id.cart_name);
			vh.cart_skuname = (TextView) convertView.findViewById(R.id.cart_skuname);
			vh.cart_price = (TextView) convertView.findViewById(R.id.cart_price);
			vh.cart_num = (TextView) convertView.findViewById(R.id.cart_num);
			vh.cart_select = (ImageView) convertView.findViewById(R.id.cart_select);

			vh.cart_num_select = (RelativeLayout) convertView
					.findViewById(R.id.cart_num_select);
			vh.cart_num_jian = (Button) convertView.findViewById(R.id.cart_num_jian);
			vh.cart_num_show = (EditText) convertView.findViewById(R.id.cart_num_show);
			vh.cart_num_jia = (Button) convertView.findViewById(R.id.cart_num_jia);

			vh.cart_valid = (TextView) convertView.findViewById(R.id.cart_valid);

			vh.cart_select.setOnClickListener(view_onClick);
			vh.cart_num_jian.setOnClickListener(view_onClick);
			vh.cart_num_jia.setOnClickListener(view_onClick);
			// Each row gets its own watcher bound to its holder. Because rows are recycled, the
			// watcher finds the current item through the EditText's position tag rather than a
			// fixed index.
			vh.cart_num_show.addTextChangedListener(new MyTextWatcher(vh));

			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		Sku_listVo _sku = skulist.get(position);

		// In edit mode the name is hidden, and invalid items (status -1) show the notice in place
		// of the stepper.
		if (numSelectorIsShow)
		{
			vh.cart_name.setVisibility(View.GONE);
			// 无效商品显示提示, 有效商品显示数量选择器
			if (skulist.get(position).getSelectStatus() == -1)
			{
				vh.cart_valid.setVisibility(View.VISIBLE);
				vh.cart_num_select.setVisibility(View.GONE);
			}
			else
			{
				vh.cart_valid.setVisibility(View.GONE);
				vh.cart_num_select.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			vh.cart_valid.setVisibility(View.GONE);
			vh.cart_num_select.setVisibility(View.GONE);
			vh.cart_name.setVisibility(View.VISIBLE);
		}

		BitmapUtils bitmapUtils = new BitmapUtils(_context);
		// The image URL is built from the shop id and item id plus a fixed file name.
		bitmapUtils.display(
				vh.cart_img,
				"http://www.shopsite.example/upload/item/" + _sku.getShopid() + "/"
						+ _sku.getItemid() + "/read_1_middle.jpg");

		vh.cart_name.setText(_sku.getName());

		vh.cart_skuname.setText(_sku.getName_cache());

		vh.cart_price.setText("￥" + _sku.getAudit_rmbs_fmt());

		vh.cart_num.setText("x" + _sku.getCartVo().getNum());

		// 存放对象在列表中的位置
		vh.cart_select.setTag(position);
		// 无效商品 标记为 -1， 选中状态 1，未选中 0
		if (skulist.get(position).getSelectStatus() == -1)
		{
			vh.cart_select.setBackgroundResource(R.drawable.invalid);
		}
		else if (skulist.get(position).getSelectStatus() == 1)
		{
			vh.cart_select.setBackgroundResource(R.drawable.selected);
		}
		else
		{
			vh.cart_select.setBackgroundResource(R.drawable.select);
		}

		// The tag must be set before the setText below. setText fires the watcher, which reads
		// this tag to pick the item; since the text then equals the stored num, the watcher
		// changes nothing.
		vh.cart_num_show.setTag(position);
		// 数量选择器初始化 数量显示为列表值
		vh.cart_num_show.setText(_sku.getCartVo().getNum());

		// The +/- buttons carry the holder so the click handler can reach this row's EditText.
		vh.cart_num_jian.setTag(vh);
		vh.cart_num_jia.setTag(vh);

		return convertView;
	}

	public class MyTextWatcher implements TextWatcher
	{
		private ViewHolder mHolder;

		public MyTextWatcher(ViewHolder holder)
		{
			mHolder = holder;
		}

		public void afterTextChanged(Editable s)
		{

			// 数量文本框文本数量改变事件 , 修改数据对象的数量值
			if (mHolder.cart_num_show.getTag() != null
					&& mHolder.cart_num_show.getText() != null
					&& !skulist
							.get(Integer.parseInt("" + mHolder.cart_num_show.getTag()))
							.getCartVo().getNum().equals("" + mHolder.cart_num_show.getText()))
			{
				String _tmpStr = s.toString();
				// 库存为0时 或者 数量不变时 不用判断
				if (!skulist.get(Integer.parseInt("" + mHolder.cart_num_show.getTag()))
						.getPlat_0_stocks().equals("0")
						&& !skulist
								.get(Integer.parseInt("" + mHolder.cart_num_show.getTag()))
								.getCartVo().getNum().equals(_tmpStr))
				{
					// Text that fails to parse, such as an empty field, falls back to 1. Example
					// with stock "5": typing 9 is cut to 5 with a toast, and the minus button
					// taking 1 to 0 is raised back to 1.
					int _tmpInt = 1;
					try
					{
						_tmpInt = Integer.parseInt(_tmpStr);
					}
					catch (NumberFormatException e)
					{
					}

					// The stock string is parsed on each edit, and it must be numeric, since only
					// the value "0" is filtered out above.
					int _tmpStock = Integer
							.parseInt(skulist.get(
									Integer.parseInt("" + mHolder.cart_num_show.getTag()))
									.getPlat_0_stocks());
					// 超出最大限制, 数量设为最大值
					if (_tmpInt > _tmpStock)
					{
						_tmpInt = _tmpStock;
						Toast.makeText(_context, "已经最大了", Toast.LENGTH_SHORT).show();
					}
					// 超出最小 设为1
					if (_tmpInt < 1)
					{
						_tmpInt = 1;
						Toast.makeText(_context, "已经最小了", Toast.LENGTH_SHORT).show();
					}

					skulist.get(Integer.parseInt("" + mHolder.cart_num_show.getTag()))
							.getCartVo().setNum(_tmpInt + "");

					// This setText re-enters afterTextChanged, but the stored num now equals the
					// text, so the first check ends the recursion.
					mHolder.cart_num_show.setText(_tmpInt + "");
					mHolder.cart_num.setText("x" + _tmpInt);
					// The callback receives the whole list after each accepted change.
					if (mCallback != null)
					{
						mCallback.AdapterCallBack(skulist);
					}

				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}
	};

	private final View.OnClickListener view_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.cart_select:// 选择状态更改事件
				// skulist中的角标
				int _position = Integer.parseInt("" + v.getTag());

				// An invalid line only shows a toast and skips the callback. Other lines flip
				// between 1 and 0 and update the icon in place, with no rebind.
				if (skulist.get(_position).getSelectStatus() == -1)
				{
					Toast.makeText(_context, "无效商品, 不可选择", Toast.LENGTH_SHORT).show();
					break;
				}
				else if (skulist.get(_position).getSelectStatus() == 1)
				{
					v.setBackgroundResource(R.drawable.select);
					skulist.get(_position).setSelectStatus(0);
				}
				else
				{
					v.setBackgroundResource(R.drawable.selected);
					skulist.get(_position).setSelectStatus(1);
				}
				if (mCallback != null)
				{
					mCallback.AdapterCallBack(skulist);
				}
				break;
			// 减数量
			case R.id.cart_num_jian:
				// Only the text changes here. The watcher then keeps the value within 1 and the
				// stock and saves it.
				ViewHolder _vh = (ViewHolder) v.getTag();
				int _tmp_num = Integer.parseInt(_vh.cart_num_show.getText() + "");

				_tmp_num = _tmp_num - 1;
				_vh.cart_num_show.setText(_tmp_num + "");

				break;
			// 加数量
			case R.id.cart_num_jia:
				ViewHolder __vh = (ViewHolder) v.getTag();
				int __tmp_num = Integer.parseInt(__vh.cart_num_show.getText() + "");

				__tmp_num = __tmp_num + 1;
				__vh.cart_num_show.setText(__tmp_num + "");

				break;
			}
		}
	};

	public class ViewHolder
	{

		public ImageView cart_img;
		public TextView cart_skuname; // 商品属性名称 规格
		public TextView cart_name; // 商品名称
		public TextView cart_valid; // 无效商品
		public TextView cart_price; // 商品价格
		public TextView cart_num; // 商品数量
		public RelativeLayout cart_num_select; // 数量选择器
		public ImageView cart_select; // 选择框
		public Button cart_num_jian; // 数量 - 按钮
		public EditText cart_num_show; // 数量显示
		public Button cart_num_jia; // 数量 + 按钮

	}

	/**
	 * Implemented by the owner to react to selection or quantity changes. It receives the same
	 * skulist instance that the adapter edits.
	 */
	public interface AdapterCallBackNum
	{
		public void AdapterCallBack(List<Sku_listVo> skuList);
	}

	public void setAdapterCallback(AdapterCallBackNum callBack)
	{
		this.mCallback = callBack;
	}

}
