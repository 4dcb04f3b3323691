package garmevo.infogeonlib.Activity;

import android.support.v7.app.AppCompatActivity;

public class ModuleChatRoomActivity extends AppCompatActivity {

    /**
     * Firebase key of the newest chat message this device has sent or received.
     */
    public static String lastAccessKey = "";
}
