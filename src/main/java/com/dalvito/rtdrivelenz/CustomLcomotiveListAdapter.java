/*
 * Adapter that renders one row per Locos entry with the locomotive's name, address, category and
 * picture. getView inflates list_item_locomotive_layout only when no recycled row is offered,
 * keeps the four child views in a ViewHolder set as the row's tag, and on reuse takes them back
 * from the tag instead of searching the row again.
 */
package com.dalvito.rtdrivelenz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomLcomotiveListAdapter extends BaseAdapter {

	/**
	 * Text the row layout puts in the address and category views, captured at each inflation and
	 * used as prefixes, so a row shows that text, a space and the value.
	 */
	String adr="";
	String cat="";
	private Context _context;
	private List<Locos> _listlocos;
	private LayoutInflater _layoutInflater;

	public CustomLcomotiveListAdapter(Context _context,
			List<Locos> _listlocos) {
		super();
		this._context = _context;
		this._listlocos = _listlocos;
		this._layoutInflater = LayoutInflater.from(_context);
	}

	@Override
	public int getCount() {
		return _listlocos.size();
	}

	@Override
	public Object getItem(int position) {

		return _listlocos.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Vue d'une ligne de la liste des locomotives
		ViewHolder holder = null;
		
		if(convertView == null)
		{
			convertView = _layoutInflater.inflate(R.layout.list_item_locomotive_layout, null);
			holder = new ViewHolder();
			holder.imageLocoView = (ImageView)convertView.findViewById(R.id.locoImgItem);
			holder.nameLocoView = (TextView)convertView.findViewById(R.id.locoNameItem);
			holder.addressLocoView = (TextView)convertView.findViewById(R.id.locoAddressItem);
			holder.categoryLocoView = (TextView)convertView.findViewById(R.id.locoCategoryItem);
			// Read right after inflation, before setText below overwrites the views; a recycled
			// row no longer holds the layout's text.
			adr = holder.addressLocoView.getText().toString();
			cat = holder.categoryLocoView.getText().toString();
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		Locos locos = _listlocos.get(position);
		holder.nameLocoView.setText(locos.getNameLoco());
		// The prefix captured at inflation, a space, then this locomotive's address.
		holder.addressLocoView.setText(adr+" "+locos.getAddressLoco());
		holder.categoryLocoView.setText(cat+" "+locos.getCategoryLoco());
		
		/********************* load image of locmotive ************************/	
		byte[] BMPimageArray = locos.getImageLoco(); //On prend l'image de la locomotive
		
		holder.imageLocoView.getWidth();
		holder.imageLocoView.getHeight();
		
		// With no image bytes the row shows the default locomotive picture, also on a recycled
		// row that showed an earlier locomotive's image.
		if (BMPimageArray == null)
		{
			holder.imageLocoView.setImageResource(R.drawable.loco);
		}
		else
		{
			Bitmap locoImage = BitmapFactory.decodeByteArray(BMPimageArray, 0, BMPimageArray.length);
			// Scaled to a fixed 600 by 200 pixels, as on the function configuration screen,
			// without filtering.
			holder.imageLocoView.setImageBitmap(Bitmap.createScaledBitmap(locoImage, 600, 200, false));
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {

		// The id is the list position, not a locomotive address.
		return position;
	}
	
	static class ViewHolder
	{
		TextView addressLocoView;
		TextView categoryLocoView;
		ImageView imageLocoView;
		TextView nameLocoView;
		
	}

}
