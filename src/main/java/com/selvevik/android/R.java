package com.selvevik.android;

public final class R {
    public static final class attr {
    }
    public static final class chat {
        public static final int barraMensagem=0x7f060000;
        public static final int btnEnvia=0x7f060004;
        public static final int edMessage=0x7f060003;
        public static final int imgWriteMessage=0x7f060002;
        public static final int listMensagens=0x7f060005;
        public static final int progressBar=0x7f060001;
    }
    public static final class drawable {
        public static final int bc_aplicacao=0x7f020000;
        public static final int bc_round_login=0x7f020001;
        public static final int ic_action_search=0x7f020002;
        public static final int ic_android_logo=0x7f020003;
        public static final int ic_btn_send_message=0x7f020004;
        public static final int ic_btn_send_message_disabled=0x7f020005;
        public static final int ic_btn_send_message_press=0x7f020006;
        public static final int ic_chat_message=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int ic_write_message=0x7f020009;
        public static final int sel_send_message=0x7f02000a;
    }
    public static final class id {
        public static final int linearLayout1=0x7f080002;
        public static final int linearLayout2=0x7f080000;
        public static final int textView1=0x7f080001;
        public static final int textView2=0x7f080003;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int login=0x7f030001;
        public static final int mensagem_item=0x7f030002;
    }
    public static final class login {
        public static final int btnCancelar=0x7f070007;
        public static final int btnLogin=0x7f070006;
        public static final int edSenha=0x7f070005;
        public static final int edUsuario=0x7f070003;
        public static final int linearLayout2=0x7f070001;
        public static final int relativeLayout1=0x7f070000;
        public static final int textView1=0x7f070002;
        public static final int textView2=0x7f070004;
    }
    public static final class mensagem_item {
        public static final int imageView1=0x7f090000;
        public static final int lbMensagem=0x7f090002;
        public static final int lbUsuario=0x7f090001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int btn_cancelar=0x7f040006;
        public static final int btn_envia_msg=0x7f040009;
        public static final int btn_logar=0x7f040005;
        public static final int btn_nao=0x7f040008;
        public static final int btn_ok=0x7f040004;
        public static final int btn_sim=0x7f040007;
        public static final int conf_host=0x7f040010;
        public static final int conf_servlet_mensagem=0x7f040011;
        public static final int conf_servlet_subscribe=0x7f040012;
        public static final int desc_logo_android=0x7f04000a;
        public static final int login_senha_label=0x7f040003;
        public static final int login_usuario_label=0x7f040002;
        public static final int msg_cliente_desconectado=0x7f04000d;
        public static final int msg_connectando_servidor=0x7f04000e;
        public static final int msg_erro_enviar_mensagem=0x7f04000f;
        public static final int msg_iniciando_chat=0x7f04000c;
        public static final int msg_logout=0x7f04000b;
        public static final int title_activity_main=0x7f040001;
    }
    public static final class style {
        public static final int Label=0x7f050001;
        public static final int messengerTheme=0x7f050000;
        public static final int telaLogin=0x7f050002;
    }
}
