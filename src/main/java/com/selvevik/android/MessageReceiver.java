/*
 * Reads server-pushed chat messages from an already opened HTTP connection on its own thread and
 * forwards them to an Android Handler. The handler first gets INICIANDO, then INICIOU once the
 * input stream is open, then one RECEBEU_MENSAGEM per line, each line parsed by Gson as a
 * MessengerMessage. execute must be called to start the thread. finish clears the flag and
 * disconnects, so a later read error is only logged.
 */
package com.selvevik.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.selvevik.model.MessengerMessage;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Classe utilizada para gerência de recebimento de mensagens enviadas pela servidor
 */
public class MessageReceiver implements Runnable{

	//Mensagem recebida do servidor
	public static final int RECEBEU_MENSAGEM = 1;
	//Ocorreu alguma exceção no recebimento de mensagem
	public static final int OCORREU_EXCEPTION = 2;
	public static final int INICIANDO = 3;
	public static final int INICIOU = 5;
	
	/**
	 * Volatile because finish runs on a different thread from the read loop that checks it.
	 */
	private volatile boolean active;
	private Gson gson;
	private Handler handler;
	private BufferedReader reader;
	private HttpURLConnection connection;
	private Thread thread;
	
	public MessageReceiver(HttpURLConnection connection,Handler handler) {
		super();
		this.connection = connection;
		this.handler = handler;
		this.gson = new Gson(); 
	}
	
	public void execute(){
		this.active = true;
		this.thread = new Thread(this);
		this.thread.start();
	}
	
	/**
	 * Lê as mensagens enviadas pelo servidor e as repassa ao handler enquanto estiver ativo
	 */
	@Override
	public void run() {
		
		try{
			
			Message intMessage = Message.obtain();
			intMessage.arg1 = INICIANDO;
			handler.sendMessage(intMessage);
			
			// Getting the input stream is where the server's response is awaited, so INICIOU is
			// sent only after that wait ends.
			this.reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			intMessage = Message.obtain();
			intMessage.arg1 = INICIOU;
			handler.sendMessage(intMessage);
			
			Log.i("messenger-android","Iniciou MessengerReceiver");
			
			while(this.active){
				
				String result = this.reader.readLine();
				
				if(result == null){
					//o servidor encerrou a conexão
					throw new EOFException();
				}else{
					MessengerMessage msg = gson.fromJson(result,MessengerMessage.class);
					
					Message message = Message.obtain();
					message.arg1 = RECEBEU_MENSAGEM;
					message.obj = msg;
					handler.sendMessage(message);
					
					Log.i("messenger-android","MessengerReceiver mensagem="+result);
				}
			}
		
		}catch (Exception e) {
			
			// Failures are reported only while still active, so an error caused by finish closing
			// the connection is just logged. Clearing active means one failure yields one
			// OCORREU_EXCEPTION event.
			if(this.active){
				Message message = Message.obtain();
				message.arg1 = OCORREU_EXCEPTION;
				
				if(handler != null){
					handler.sendMessage(message);					
				}
				this.active = false;
			}
			
			Log.i("messenger-android","MessengerReceiver Exception="+e.getMessage());
		}
		
		Log.i("messenger-android","Finalizou MessengerReceiver");
		
	}

	/**
	 * Finaliza recebimento de mensagens com o servidor
	 */
	public void finish(){
		this.active = false;
		this.connection.disconnect();
	}
}
