/*
 * Collects a user name and password and posts them as one line to the subscribe servlet on a
 * background task. It reports the outcome to the calling activity through a result code. After an
 * accepted login the HTTP connection stays open and is handed to MainActivity through its static
 * setter, where MessageReceiver later reads pushed messages from it. Cancel and Back both return
 * the not-logged-in code so the caller can close.
 */
package com.selvevik.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivity extends BaseActivity{

	/**
	 * Result codes read by MainActivity.onActivityResult; the not-logged-in code makes it finish.
	 */
	public static final int RES_LOGOU = 0;
	public static final int RES_NAO_LOGOU = 1;
	
	private EditText edUsuario;
	private EditText edSenha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		
		this.edUsuario = (EditText) this.findViewById(R.login.edUsuario);
		this.edSenha = (EditText) this.findViewById(R.login.edSenha);
		
		Button btnCancela = (Button) this.findViewById(R.login.btnCancelar);
		btnCancela.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RES_NAO_LOGOU);
				finish();
			}
		});
		
		Button btnLogar = (Button) this.findViewById(R.login.btnLogin);
		btnLogar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, otherwise the tap does nothing and no message is
				// shown.
				if(edUsuario.getText().length() > 0 && edSenha.getText().length() > 0){
					
					new LoginAsyncTask(LoginActivity.this).execute(edUsuario.getText().toString(),edSenha.getText().toString());
				}
			}
		});
	}
	
	public class LoginAsyncTask extends AsyncTask<String, Void, String>{

		/**
		 * Kept as a field so onPostExecute can hand the still-open connection to MainActivity
		 * after an OK reply.
		 */
		private HttpURLConnection conn;
		private ProgressDialog pg;
		private Context context;
		
		public LoginAsyncTask(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pg = ProgressDialog.show(context, getResources().getString(R.string.app_name)
			, getResources().getString(R.string.msg_connectando_servidor), true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			
			try {
				
				Resources res = getResources();
				
				String host = res.getString(R.string.conf_host);
				String servlet = res.getString(R.string.conf_servlet_subscribe);
				String endereco = host+servlet;
				
				URL url = new URL(endereco);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				
				PrintStream out = new PrintStream(conn.getOutputStream());
				// The request body is user and password joined by a semicolon and ended by a line
				// break, e.g. "user;pass".
				out.println(params[0]+";"+params[1]);
				out.flush();
				
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"ISO-8859-1"));
				// Only the first response line is read; the literal "OK" means accepted, and any
				// other text is shown as the error.
				String str = in.readLine();
				
				result = str;
				
			} catch (Exception e) {
				// On failure the exception message becomes the result, so it reaches the user in
				// the toast; it may be null.
				result = e.getMessage();
			}
			
			//a conexão só segue aberta para o MessageReceiver quando o login foi aceito
			if(!"OK".equals(result) && conn != null){
				conn.disconnect();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			pg.dismiss();
			
			if("OK".equals(result)){
				// Stores the logged-in name in the application so MainActivity can tag outgoing
				// messages with it.
				getAppContext().setUsuario(edUsuario.getText().toString());

				MainActivity.setConnection(conn);
				
				//volta para activity anterior
				setResult(RES_LOGOU);
				finish();
			}else{
				// Shows the app name with the server's reply or exception text appended directly,
				// with no separator.
				Toast.makeText(context, 
						new StringBuilder(getResources().getString(R.string.app_name)).append(result)
							.toString(), Toast.LENGTH_LONG).show();;
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean callSuper = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.setResult(RES_NAO_LOGOU);
			finish();
			callSuper = false;
		}else{
			callSuper = super.onKeyDown(keyCode, event);
		}
		
		return callSuper;
	}
}
