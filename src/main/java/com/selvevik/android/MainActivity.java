/*
 * Hosts the chat screen: it sends typed messages to the message servlet and shows the messages the
 * server pushes. On creation it either starts LoginActivity for a result or, when the application
 * already records a login, starts a MessageReceiver on the static connection that LoginActivity
 * stored. The receiver reports back through MainActivityHandler, which fills MensagensAdapter or
 * sends the user back to login on failure. Each send runs in its own EnviaMensagem task on a fresh
 * connection, separate from the receiving one.
 */
package com.selvevik.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvevik.model.MessengerMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

	/**
	 * Request code matched in onActivityResult to recognise the login screen's answer.
	 */
	private static final int REQ_LOGAR = 0;
	
	private EditText edMensagem;
	private MensagensAdapter adapter;
	private Button btnEnvia;
	private MessageReceiver receiver;
	/**
	 * Static so LoginActivity can hand over the open subscribe connection before it returns; a new
	 * MessageReceiver is built from whatever this holds at that moment.
	 */
	private static HttpURLConnection connection;
	private ProgressBar progressBar;
	private ImageView imgWriteMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		 
		// The views below are set up in both branches, since the login screen returns its result
		// to this same instance.
		if(!getAppContext().isLogado()){
			
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQ_LOGAR);
		}else{
			receiver = new MessageReceiver(connection, new MainActivityHandler());
			receiver.execute();
		}
		this.edMensagem = (EditText) this.findViewById(R.chat.edMessage);
		adapter = new MensagensAdapter(this, new ArrayList<MessengerMessage>());
		ListView listView = (ListView) this.findViewById(R.chat.listMensagens);
		listView.setAdapter(adapter);
		this.imgWriteMessage = (ImageView) this.findViewById(R.chat.imgWriteMessage);
		this.progressBar = (ProgressBar) this.findViewById(R.chat.progressBar);
		
		this.btnEnvia = (Button) this.findViewById(R.chat.btnEnvia);
		this.btnEnvia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text sends nothing; the sender name comes from the login saved in
				// AppContext.
				if(edMensagem.getText().length() > 0){
					
					MessengerMessage msg = new MessengerMessage();
					msg.setLogin(getAppContext().getUsuario());
					msg.setContent(edMensagem.getText().toString());
					
					new EnviaMensagem().execute(msg);
				}
			}
		});
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_LOGAR:
				
				// Declining login closes the chat too; an accepted login starts a receiver on the
				// connection LoginActivity has just stored.
				switch (resultCode) {
				case LoginActivity.RES_NAO_LOGOU:
					finish();
					break;
				case LoginActivity.RES_LOGOU:
					receiver = new MessageReceiver(connection, new MainActivityHandler());
					receiver.execute();
					break;
				default:
					break;
				}
				
				break;

			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean callSuper = true;
		
		// Back never reaches the superclass here, so it does not close the screen; it asks whether
		// to log out instead.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getResources().getString(R.string.msg_logout));
			alert.setPositiveButton(getResources().getString(R.string.btn_sim), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logging out clears the list, forgets the user, and stops the receiver by
					// disconnecting its connection. It then reopens login, whose result starts the
					// cycle again.
					adapter.clear();
					getAppContext().logout();
					receiver.finish();
					
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivityForResult(intent, REQ_LOGAR);
				}
			});
			alert.setNegativeButton(getResources().getString(R.string.btn_nao), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			alert.show();
			
			callSuper = false;
		}else{
			callSuper = super.onKeyDown(keyCode, event);	
		}
		
		return callSuper;
	}
	
	/**
	 * Handler utilizado no recebimento de mensagens do MessageReceiver
	 */
	private class MainActivityHandler extends Handler{

		private ProgressDialog progessDialog;
		
		@Override
		public void handleMessage(Message msg) {
			// The receiver puts its event code in arg1 and, for a received message, the parsed
			// MessengerMessage in obj.
			switch (msg.arg1) {
			case MessageReceiver.RECEBEU_MENSAGEM:
				
				MessengerMessage mensagem = (MessengerMessage) msg.obj;
				adapter.add(mensagem);
				adapter.notifyDataSetChanged();
				break;
			case MessageReceiver.OCORREU_EXCEPTION:
				// A connection failure drops the login and reopens the login screen; its result
				// decides whether to reconnect or close.
				getAppContext().logout();
				
				Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_cliente_desconectado)
						, Toast.LENGTH_LONG).show();
				
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivityForResult(intent, REQ_LOGAR);
				
				break;
				
			case MessageReceiver.INICIANDO:
				// Kept in a field so the INICIOU event, sent once the stream opens, can dismiss
				// this same dialog.
				progessDialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.app_name)
						, getResources().getString(R.string.msg_iniciando_chat));
				break;
			case MessageReceiver.INICIOU:
				progessDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Componente de tratamento de lista das mensagens do chat
	 */
	private class MensagensAdapter extends ArrayAdapter<MessengerMessage>{

		public MensagensAdapter(Context context, List<MessengerMessage> resource) {
			super(context, R.layout.mensagem_item, 0, resource);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles row views: a new row is inflated and stores a holder in its tag, while a
			// reused row gets its holder back from the tag.
			View v = convertView;
			MensagemViewHolder mvh = null;
			
			if(v == null){
				
				LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = layoutInflater.inflate(R.layout.mensagem_item, parent, false);
				
				mvh = new MensagemViewHolder();
				mvh.lbMensagem = (TextView) v.findViewById(R.mensagem_item.lbMensagem);
				mvh.lbUsuario = (TextView) v.findViewById(R.mensagem_item.lbUsuario);
				v.setTag(mvh);
				
			}else{
				mvh = (MensagemViewHolder) v.getTag();
			}

			MessengerMessage mensagem = this.getItem(position);
			
			if(mensagem != null){
				mvh.lbUsuario.setText(mensagem.getLogin());
				mvh.lbMensagem.setText(mensagem.getContent());
			}
			
			return v;
		}
	}

	/**
	 * Holder utilizado nas views dos itens de <code>MensagensAdapter</code>
	 */
	static class MensagemViewHolder {
		TextView lbMensagem;
		TextView lbUsuario;
	}
	
	/**
	 * Classe utilizada por enviar as mensagens para o servidor
	 */
	public class EnviaMensagem extends AsyncTask<MessengerMessage, Void, String>{

		private Gson gson = new Gson();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The progress bar replaces the write icon while the send is in flight; onPostExecute
			// swaps them back.
			progressBar.setVisibility(View.VISIBLE);
			imgWriteMessage.setVisibility(View.GONE);
		}
		
		@Override
		protected String doInBackground(MessengerMessage... params) {
			String result = null;
			
			MessengerMessage msg = params[0];
			HttpURLConnection conn = null;
			try {
				Resources res = getResources();
				
				String host = res.getString(R.string.conf_host);
				String servlet = res.getString(R.string.conf_servlet_mensagem);
				
				URL endereco = new URL(host+servlet);
				conn = (HttpURLConnection) endereco.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				
				PrintStream out = new PrintStream(conn.getOutputStream());
				// The message goes as one JSON line built by Gson from the login and content.
				out.println(gson.toJson(msg));
				out.close();
				
				
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				result = in.readLine();
				
				in.close();
				
			} catch (Exception e) {
				result = e.getMessage();
			} finally {
				// Each send uses its own connection and disconnects it in finally, unlike the
				// subscribe connection kept open for receiving.
				if(conn != null){
					conn.disconnect();
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			imgWriteMessage.setVisibility(View.VISIBLE);
			
			// The typed text is cleared only when the server answers "OK"; otherwise it stays, and
			// the user sees the reply or exception text.
			if(!"OK".equals(result)){
				Toast.makeText(MainActivity.this, 
						new StringBuilder(getResources().getString(R.string.msg_erro_enviar_mensagem))
							.append(" ").append(result).toString(), Toast.LENGTH_LONG).show();
			}else{
				
				edMensagem.getText().clear();
			}
		}
	}

	/**
	 * Called by LoginActivity after an accepted login, before it finishes.
	 */
	public static void setConnection(HttpURLConnection conn){
		MainActivity.connection = conn;
	}
}
