package garmevo.infogeonlib.Activity;

import android.support.v7.app.AppCompatActivity;

import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;

import java.util.ArrayList;

public class ModuleDocumentsDetailsActivity extends AppCompatActivity {

    /**
     * The documents of the module on screen; the players mark an entry completed by its position.
     */
    public static ArrayList<ModuleDocumentsDataBean> modulesDocList = new ArrayList<ModuleDocumentsDataBean>();
}
