/*
 * Lets the user browse the files and folders under Constant.CUSTOM_AUDIO_PATH, create folders, and
 * rename, delete and move entries. When started with the "load" extra, it hands the path of a
 * tapped file back to the caller. Every list change goes through sendMessage, and MyHandler
 * reloads the shown folder into mFileList. A long press stores the chosen entry in mCurFile, and
 * opening a folder stores it in mCurFolded. isSubDirectory and isPaste decide whether the create
 * and paste buttons are shown.
 */
package com.zenvarex.carbox.audio;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.carbox.utils.Constant;
import com.zenvarex.carbox.utils.FileUtil;
import com.zenvarex.carboxlink.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileManagerActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private ListView mFileLv;
	private List<File> mFileList = new ArrayList<File>();
	private File mCurFile, mCurFolded;
	private FileManagerDialog dialog;
	private TextView mReturnBtn, mCreateTv;
	private TextView mPasteTv;
	MyHandler myHandler;
	FileManagerAdapter mFileManagerAdapter;
	private Context mContext;

	private boolean isSubDirectory = false;
	private boolean isPaste = false;
	private boolean isLoad = false;
	public int MID;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_main);
		mContext = this;
		// Read before the views are built. When true, tapping a file returns its path to the
		// caller; when false, tapping a file does nothing.
		isLoad = getIntent().getBooleanExtra("load", false);
		// initView must run first, because initData attaches the adapter to mFileLv, which is null
		// until findViewById has run.
		initView();
		initData();
	}

	private void initView() {
		mReturnBtn = (TextView) findViewById(R.id.btnReturn);
		mCreateTv = (TextView) findViewById(R.id.btn_create);
		mPasteTv = (TextView) findViewById(R.id.btn_parse);
		
		
		mReturnBtn.setOnClickListener(this);
		mPasteTv.setOnClickListener(this);
		mCreateTv.setOnClickListener(this);
		
		mFileLv = (ListView) findViewById(R.id.file_lv);
		mFileLv.setOnItemClickListener(this);
		mFileLv.setOnItemLongClickListener(this);
	}

	private void initData() {		
		// Created before any refresh is posted. It is built on the main thread here, so
		// handleMessage runs there too and the list and adapter are only touched on that thread.
		myHandler = new MyHandler(); 
		// Replaces the initial empty list. From here on the handler clears and refills this same
		// object, which is the list handed to the adapter, rather than assigning a new one.
		mFileList = FileUtil.searchFile(Constant.CUSTOM_AUDIO_PATH);
		mFileManagerAdapter = new FileManagerAdapter(mContext, mFileList);
		mFileLv.setAdapter(mFileManagerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnReturn:
			// Return jumps straight back to the root folder, not to the parent, so any depth of
			// nesting is left in one step. Only at the root does it close the activity.
			if (isSubDirectory) {
				sendMessage(Constant.CUSTOM_AUDIO_PATH, 1);
				isSubDirectory = false;
				// Create is offered only at the root, and paste is hidden there. A pending cut
				// (isPaste) is kept, though, and the paste button reappears when a folder is
				// opened.
				mCreateTv.setVisibility(View.VISIBLE);
				mPasteTv.setVisibility(View.GONE);
			} else {
				finish();
			}
			
			break;
		case R.id.btn_create:
			showAlertDialog();
			break;
		case R.id.btn_parse:
			// Paste is a move: the cut file is copied into the opened folder first and deleted
			// afterwards, since reversing the order would lose the file. It relies on mCurFile
			// from the cut item and mCurFolded from the last opened folder.
			FileUtil.copyFileToDir(mCurFile, mCurFolded);
			FileUtil.deleteRecursively(mCurFile);
			sendMessage(mCurFolded.getAbsolutePath(), 1);
			isPaste = false;
			mPasteTv.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 创建文件夹
	 */
	private void showAlertDialog() {
		FileManagerDialog.Builder customBuilder = new FileManagerDialog.Builder(
				mContext);
		customBuilder.setContent(mContext.getResources().getString(R.string.folded_name));
		
		customBuilder.setNegativeButton(
				mContext.getResources().getString(R.string.exit_cancle),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(
				mContext.getResources().getString(R.string.exit_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The new folder is always made under the root, whatever folder is
							// open. An IOException is only printed; the dialog still closes and
							// the root is reloaded.
							FileUtil.createSDDir(Constant.CUSTOM_AUDIO_PATH
									+ File.separator
									+ customBuilder.getText());
						} catch (IOException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						sendMessage(Constant.CUSTOM_AUDIO_PATH, 1);
					}
				});

		dialog = customBuilder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	private void reNameAlertDialog() {
		FileManagerDialog.Builder customBuilder = new FileManagerDialog.Builder(
				mContext);
		customBuilder.setContent(mContext.getResources().getString(R.string.rename));
		customBuilder.setNegativeButton(
				mContext.getResources().getString(R.string.exit_cancle),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(
				mContext.getResources().getString(R.string.exit_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A file gets ".bat" appended to the typed name, while a folder keeps the
						// name as typed; both stay in the same parent. If renameTo fails, nothing
						// is reported and the reload shows the old name.
						if (mCurFile.isFile()) {
							String newFileName = mCurFile.getParent() + File.separator + customBuilder.getText() + ".bat";
							mCurFile.renameTo(new File(newFileName));
						} else {
							String newFoldedName = mCurFile.getParent() + File.separator + customBuilder.getText();
							mCurFile.renameTo(new File(newFoldedName));
						}
						// mCurFile still holds the old path after renameTo, because a File object
						// never changes its path. Its parent is the same folder, though, so
						// reloading it shows the new name.
						sendMessage(mCurFile.getParent(), 1);
						dialog.dismiss();
					}
				});

		dialog = customBuilder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * what 1 reloads every entry of path via searchFile. what 2 lists it via searchFolders, to
	 * choose a target when cutting. Going through the handler delays the reload until the current
	 * callback returns.
	 */
	private void sendMessage(String path, int what) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		message.setData(bundle);
		message.what = what;
		myHandler.sendMessage(message);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed, so the ListView goes on to open its
		// context menu. It uses the listener that ItemOnLongClick has just installed for this
		// item.
		ItemOnLongClick(mFileList.get(position));
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opening a folder lists its entries, hides create, shows paste if a cut is pending, and
		// remembers the folder as the paste target.
		if (mFileList.get(position).isDirectory()) {
			sendMessage(mFileList.get(position).getAbsolutePath(), 1);
			isSubDirectory = true;
			mCreateTv.setVisibility(View.GONE);
			if (isPaste) {
				mPasteTv.setVisibility(View.VISIBLE);
			}
			mCurFolded = mFileList.get(position).getAbsoluteFile();
			
		} else {
			// Files react only in load mode: the path is returned under result code
			// Constant.LOAD_FILE_PATH and the activity closes.
			if (isLoad) {
				Intent intent = new Intent();
				intent.putExtra("path", mFileList.get(position).getPath());
				setResult(Constant.LOAD_FILE_PATH, intent);
				finish();
			}
		}
	}
	
	private void ItemOnLongClick(final File selFile) {
		// Each long press replaces the list's context-menu listener. mCurFile is set only when the
		// menu is built, so every later menu action works on the item last long-pressed. Item ids
		// 0, 1 and 2 must match the cases in onContextItemSelected, and folders get no cut item.
		mFileLv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						mCurFile = selFile;
						String rename = mContext.getResources().getString(R.string.rename);
						String delete = mContext.getResources().getString(R.string.btn_delete);
						String cut = mContext.getResources().getString(R.string.cut);
						if (selFile.isFile()) {
							menu.add(0, 0, 0, rename);
							menu.add(0, 1, 0, delete);
							menu.add(0, 2, 0, cut);
						} else {
							menu.add(0, 0, 0, rename);
							menu.add(0, 1, 0, delete);
						}
					}
				});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo  info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();  
        MID =(int) info.id;
		switch (item.getItemId()) {
		case 0:
			reNameAlertDialog();
			break;
		case 1:
			// getParent works from the stored path, so it is still valid after the entry is
			// deleted.
			FileUtil.deleteRecursively(mCurFile);
			sendMessage(mCurFile.getParent(), 1);
			break;
		case 2:
			// What 2 lists only the folders beside the cut file, so the user picks a destination
			// from them.
			sendMessage(mCurFile.getParent(), 2);
			// isPaste makes the paste button appear once a folder is opened.
			isPaste = true;
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 1 and what 2 differ only in listing every entry or only folders; any other what
			// value is ignored. The list is cleared and refilled in place, then the adapter is
			// told to redraw.
			if (msg.what == 1) {
				String path = msg.getData().getString("path");// 获取文件路径
				List<File> temp = FileUtil.searchFile(path);
				mFileList.clear();
				for (File file : temp) {
					mFileList.add(file);
				}
				mFileManagerAdapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				String path = msg.getData().getString("path");// 获取文件路径
				List<File> temp = FileUtil.searchFolders(path); 
				mFileList.clear();
				for (File file : temp) {
					mFileList.add(file);
				}
				mFileManagerAdapter.notifyDataSetChanged();
			}
			
		}
	}
}
