/*
 * Lists pictures from the PoseCam folder under the public DCIM directory. onCreate attaches an
 * empty ImageListAdapter and a PictureItemClickListener to the list, then starts an ImageScanTask
 * on the folder path. appendItems copies every item of a given adapter into the displayed one and
 * refreshes the list. The menu's settings item opens the preference screen for a result with
 * request code 0.
 */
package com.syrario.composecamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class PictureSelectActivity extends Activity {

  private ImageScanTask loadTask;
  private final File pictureDir =
      new File(
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PoseCam");

  ListView listView;
  private ImageListAdapter adapter;
  
  public void appendItems(ImageListAdapter listAdapter, String thumbnailPath) {
    // A null adapter adds nothing. Items are appended, so repeated calls keep earlier entries and
    // can add duplicates.
    if (listAdapter != null) {
      for (int i = 0; i < listAdapter.getCount(); i++) {
        adapter.add(listAdapter.getItem(i));
      }
      adapter.notifyDataSetChanged();
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_pictureselect);
    
    listView = (ListView) findViewById(R.id.ListView_Video);
    listView.setOnItemClickListener(new PictureItemClickListener(this));
    // 設定
    adapter = 
        new ImageListAdapter(this, 0, new ArrayList<ImageItem>());
    
    listView.setAdapter(adapter);
    
    // 最初にファイルを読み込む
    loadTask = new ImageScanTask(this);
    // Passes the folder path with a trailing slash as the task's first parameter.
    loadTask.execute(pictureDir + "/", null, null);
  }
 
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_main, menu);
    return true;
  }
 
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = super.onOptionsItemSelected(item);
    switch (item.getItemId()) {
      case R.id.menu_settings:
        Intent intent = new Intent(this, PreferenceSettingActivity.class);
        startActivityForResult(intent, 0);
        break;
      default:
        break;
    }
    return ret;
  }
}
