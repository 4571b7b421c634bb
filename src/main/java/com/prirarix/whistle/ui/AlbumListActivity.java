/*
 * Shows the device's local albums, each as a row with a cover thumbnail, a name and a formatted
 * image count. onCreate builds an empty row list and its MapListAdapter first, then asks the
 * shared albumManager to load albums through AlbumLoadCallback and registers albumListener for
 * later changes. Either path can fill itemData, for example through buildAlbumItemData. The
 * activity attaches to the manager in onCreate and detaches in onDestroy.
 */
package com.prirarix.whistle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.prirarix.whistle.R;
import com.prirarix.whistle.app.manager.AlbumManager;
import com.prirarix.whistle.common.app.IphoneTitleBarActivity;
import com.prirarix.whistle.common.entity.AlbumInfo;
import com.prirarix.whistle.common.utils.WhistleUtils;
import com.prirarix.whistle.widget.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 本地相册列表 */
public class AlbumListActivity extends IphoneTitleBarActivity {
    
    MapListAdapter adapter;

    List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    private ListView listView;
    
    private int[] layoutIds = new int[]{R.layout.album_list_item};
    String [] itemKeys = new String []{"IMAGE_CONTENT_PATH", "name","count"};
    private int [] itemViewIds = new int []{R.id.album_list_item_image, R.id.album_list_item_name,R.id.album_list_item_count};
    List<Map<String, Object>> itemData = new ArrayList<Map<String,Object>>();

    /** 生成相册列表项的显示数据 */
    static Map buildAlbumItemData(AlbumListActivity activity, AlbumInfo info) {
        // Keys come from itemKeys, so their order must match itemViewIds for the adapter to place
        // each value in the right view.
        Map map = new HashMap<>();
        // An empty album gets no image entry, so its row has no cover path.
        if (!info.imageList.isEmpty()) {
            map.put(activity.itemKeys[0], info.imageList.get(0).imagePath);
        }
        map.put(activity.itemKeys[1], info.albumName);
        // The count is formatted through the page string resource with the album's count field.
        map.put(activity.itemKeys[2], activity.getString(R.string.page, Integer.valueOf(info.count)));
        return map;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (isInAbnormalState(savedInstanceState)) {
            return;
        }
        
        setContentView(R.layout.activity_album_list);
        setIphoneTitle(R.string.add_activity_albumSelect);
        
        listView = (ListView) findViewById(R.id.album_list_listview);
        listView.setOnItemClickListener(new AlbumItemClickListener(this));
        Map<Integer, String[]> infoMap = new HashMap<Integer, String[]>();
        infoMap.put(layoutIds[0], itemKeys);
        
        Map<Integer, int[]> viewMap = new HashMap<Integer, int[]>();
        viewMap.put(layoutIds[0], itemViewIds);
        // Thumbnails are 60 dp converted to pixels, for example 60 × 3.0 = 180 px on a density-3.0
        // screen, and the same value is used for width and height.
        adapter = new MapListAdapter(AlbumListActivity.this,itemData , 
                layoutIds, infoMap, viewMap,(int) (60.0f * WhistleUtils.getDisplayDensity(this)),(int) (60.0f * WhistleUtils.getDisplayDensity(this)));

        listView.setAdapter(adapter);
        
        // The adapter already exists here, so the callback can fill itemData and refresh it.
        application.albumManager.loadAlbums(false, new AlbumLoadCallback(this));
        application.albumManager.addAlbumChangeListener(albumListener);
        application.albumManager.attach(AlbumListActivity.this);
    }
    
    /**
     * Field initializers run before onCreate, so this is already set when it is registered with
     * the manager.
     */
    private AlbumManager.AlbumChangeListener albumListener = new AlbumDataListener(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the attach in onCreate.
        application.albumManager.detach(AlbumListActivity.this);
    }

    @Override
    protected View createLeftView() {
        View backView = generateDefaultLeftView();
        backView.setOnClickListener(new AlbumBackClickListener(this));
        
        return backView;
    }

    @Override
    public void onBackPressed() {
        // Marks the pick as canceled before the base class closes the screen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
