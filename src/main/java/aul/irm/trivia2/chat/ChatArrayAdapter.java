/*
 * Adapts a list of chat comments to a ListView, drawing each one as a bubble whose colour and side
 * depend on whether another party wrote it. add keeps a private list in step with the base
 * adapter, and getCount and getItem read only that private list, so it alone decides what is
 * shown. getView reuses recycled rows but rebinds text, background and gravity every time, because
 * a recycled row may still carry another message's look.
 */
package aul.irm.trivia2.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.R;

import java.util.ArrayList;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<ComentarioChat> {

	private TextView texto;

	private List<ComentarioChat> listaTextos = new ArrayList<ComentarioChat>();

	private LinearLayout wrapper;

	public ChatArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void add(ComentarioChat object) {
		listaTextos.add(object);
		super.add(object);
	}

	public int getCount() {
		return this.listaTextos.size();
	}

	public ComentarioChat getItem(int index) {
		return this.listaTextos.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.chat_listitem_discuss, parent, false);
		}

		wrapper = (LinearLayout) row.findViewById(R.id.wrapper);

		ComentarioChat coment = getItem(position);

		texto = (TextView) row.findViewById(R.id.comment);

		texto.setText(coment.getTexto());

		// Messages from others get a yellow bubble on the left, and the user's own get a green
		// bubble on the right.
		texto.setBackgroundResource(coment.isEsMensajeOtro() ? R.drawable.bubble_yellow : R.drawable.bubble_green);
		wrapper.setGravity(coment.isEsMensajeOtro() ? Gravity.LEFT : Gravity.RIGHT);

		return row;
	}

	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

}
