/*
 * Adapts multi-player chat comments to a ListView. Each row layout holds two bubbles, one for
 * another player and one for the local user, and only one of them is shown. add mirrors each
 * comment into a private list that alone drives getCount and getItem. getView inflates a row only
 * when none is recycled, then fills the bubble matching the sender and hides the other one.
 */
package aul.irm.trivia2.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.R;

import java.util.ArrayList;
import java.util.List;

public class ChatArrayAdapterMulti extends ArrayAdapter<ComentarioChatMulti> {

	private TextView texto_de_el;
	private TextView jugador_de_el;
	private TextView texto_mio;
	private TextView jugador_mio;
	/**
	 * Kept to look up the localized label shown for the user's own messages.
	 */
	private Context context;

	private List<ComentarioChatMulti> listaTextos = new ArrayList<ComentarioChatMulti>();

	private LinearLayout wrapper_de_el;
	private LinearLayout wrapper_mio;

	public ChatArrayAdapterMulti(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context=context;
	}

	public void add(ComentarioChatMulti object) {
		listaTextos.add(object);
		super.add(object);
	}

	public int getCount() {
		return this.listaTextos.size();
	}

	public ComentarioChatMulti getItem(int index) {
		return this.listaTextos.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.chat_listitem_discuss_multi, parent, false);
		}

		ComentarioChatMulti coment = getItem(position);

		wrapper_de_el = (LinearLayout) row.findViewById(R.id.wrapper_de_el);
		texto_de_el = (TextView) row.findViewById(R.id.comment_de_el);
		jugador_de_el = (TextView) row.findViewById(R.id.jugador_de_el);
		wrapper_mio = (LinearLayout) row.findViewById(R.id.wrapper_mio);
		texto_mio = (TextView) row.findViewById(R.id.comment_mio);
		jugador_mio = (TextView) row.findViewById(R.id.jugador_mio);
		
		// Both branches set the visibility of both wrappers, because a recycled row may still show
		// the other sender's bubble from an earlier position.
		if (coment.isEsMensajeOtro()){
			texto_de_el.setText(coment.getTexto());
			jugador_de_el.setText(coment.getJugador());
			wrapper_de_el.setVisibility(View.VISIBLE);
			wrapper_mio.setVisibility(View.GONE);
		} else {
			texto_mio.setText(coment.getTexto());
			// Own messages show a fixed label from resources rather than the comment's player
			// name.
			jugador_mio.setText(context.getString(R.string.tu));
			wrapper_mio.setVisibility(View.VISIBLE);
			wrapper_de_el.setVisibility(View.GONE);
		}
		
		return row;
	}

	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

}
