/*
 * Shows the finished downloads under the download folder as a grid of folders and media files, and
 * lets the user open subfolders, go back, select and delete items, and start playback.
 * getMediasInfo fills mediaList for the root folder before init, and setupView binds that list to
 * the grid through LocalMediaGridAdapter. Each later change of folder clears mediaList, refills it
 * through getMediaList and hands it back to the adapter. Each item's image, description and media
 * type are read from a description file found beside it by path. currentSelectIndex is shared by
 * the click handler, the checkbox handler and the playlist builders, which turn it from a grid
 * position into a playlist index.
 */
package com.cmcc.mvpad.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.mvpad.R;
import com.cmcc.mvpad.model.LocalMediaItem;
import com.cmcc.mvpad.model.PlayerContent;
import com.cmcc.mvpad.other.Contants;
import com.cmcc.mvpad.sm.download.DownloadConsts;
import com.cmcc.mvpad.sm.download.DownloadUtils;
import com.cmcc.mvpad.sm.media.MediaUtils;
import com.cmcc.mvpad.sm.media.Video;
import com.cmcc.mvpad.ui.adapter.LocalMediaGridAdapter;
import com.cmcc.mvpad.util.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地媒体管理,播放一体化功能
 */

@SuppressLint("HandlerLeak")
public class LocalMediaActivity extends BaseActivity {

	private GridView mediaGridView;
	private LocalMediaGridAdapter mediaAdapter;

	/**
	 * Set to the tapped grid position, then rewritten by initPlayList or initAudioPlayList to the
	 * matching index in videoList. It stays -1 until the first tap.
	 */
	private int currentSelectIndex = -1;
	/**
	 * Folder whose contents are in mediaList. It equals rootPath at the top level, and reSetUI and
	 * the back button rely on that comparison.
	 */
	private String currentAbsolutePath = "";

	private LocalMediaItem currentMedia;
	private String rootPath = DownloadConsts.SDCARD_PATH
			+ DownloadConsts.DOWNLOAD_FOlDER;

	/**
	 * Directories come first and files follow, because getMediaList runs getDirList before
	 * getFileList. The same list object is shared with the adapter.
	 */
	private List<LocalMediaItem> mediaList;
	/**
	 * Rebuilt from mediaList on each play request. It holds only file items, so its indices differ
	 * from grid positions whenever folders are listed.
	 */
	private List<Video> videoList;

	/**
	 * Shown while selecting, and holds the delete, cancel and select-all buttons. Edit swaps it in
	 * and cancel swaps it out again.
	 */
	private RelativeLayout topBarButtonGroupExtend;
	private RelativeLayout topBarButtonGroupEdit;
	private Button edit;
	private Button delete;
	private Button cancel;
	private Button back;
	private Button selectAll;
	/**
	 * Only the edit button sets this to true. setupView passes the value to a newly built adapter.
	 */
	private boolean isCheckBoxVisiable = false;

	/**
	 * setupData runs before init so that mediaList already exists when setupView checks it.
	 * checkWifi runs last because setDisable needs the inflated views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupData(savedInstanceState);
		init(R.layout.p_local_media);
		this.checkWifi();
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		getMediasInfo();
	}

	private void checkWifi() {
		// A missing "no_wifi" extra reads as false, so the navigation stays enabled unless the
		// caller sets it to true.
		Bundle bundle = getIntent().getExtras();
		logger.d("---Bundle is null ---:" + bundle);
		if (bundle != null) {

			boolean noWifi = bundle.getBoolean("no_wifi");
			if (noWifi) {
				logger.d("--Go to setDisable");
				setDisable();
			}

		}

	}

	/**
	 * Appends to mediaList without clearing it, so every caller clears or recreates the list
	 * first. Otherwise the old entries would remain.
	 */
	private void getMediaList(String path) {
		getDirList(path);
		mediaList.addAll(getFileList(path));
		logger.d(">>>>>>>>>>>>>>>>>>>>>> mediaList.size() = " + mediaList.size());
	}

	@Override
	protected void setupView() {
		mediaGridView = (GridView) findViewById(R.id.local_media_grid);

		topBarButtonGroupExtend = (RelativeLayout) findViewById(R.id.top_bar_main_layout_extend);
		topBarButtonGroupEdit = (RelativeLayout) findViewById(R.id.top_bar_main_layout_edit);

		edit = (Button) findViewById(R.id.top_bar_edit);
		delete = (Button) findViewById(R.id.top_bar_delete);
		cancel = (Button) findViewById(R.id.top_bar_cancel);
		back = (Button) findViewById(R.id.top_bar_back);
		selectAll = (Button) findViewById(R.id.top_bar_selcet_all);

		edit.setOnClickListener(topBtnOnclick);
		delete.setOnClickListener(topBtnOnclick);
		cancel.setOnClickListener(topBtnOnclick);
		back.setOnClickListener(topBtnOnclick);
		selectAll.setOnClickListener(topBtnOnclick);

		// With no media found, no adapter is attached and mediaAdapter stays null. reSetUI then
		// hides the grid and shows the empty message.
		if (mediaList != null && mediaList.size() > 0) {
			mediaAdapter = new LocalMediaGridAdapter(this, mediaList,
					adapterHandler);

			mediaAdapter.setCheckBoxVisibility(isCheckBoxVisiable);
			mediaGridView.setAdapter(mediaAdapter);

			mediaGridView.setOnItemClickListener(onItemClickPlay);
			mediaAdapter.notifyDataSetChanged();
		}

		findViewById(R.id.top_bar_back).setVisibility(View.VISIBLE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		reSetUI();
	}

	/**
	 * At the root with an empty list, the selection bar is swapped back to the normal bar. In that
	 * bar the edit button is disabled, the grid is hidden and the message view is shown. Inside a
	 * subfolder only the back button is updated, and an empty subfolder keeps its grid.
	 */
	private void reSetUI() {

		if (rootPath.equals(currentAbsolutePath)) {
			back.setVisibility(View.INVISIBLE);
			if (mediaList == null || mediaList.size() == 0) {

				if (topBarButtonGroupExtend.getVisibility() == View.VISIBLE) {
					topBarButtonGroupExtend.setVisibility(View.GONE);
					topBarButtonGroupEdit.setVisibility(View.VISIBLE);
				}
				if (topBarButtonGroupEdit.getVisibility() == View.VISIBLE) {
					edit.setEnabled(false);
					back.setVisibility(View.INVISIBLE);
					mediaGridView.setVisibility(View.GONE);
				}

				((TextView) findViewById(R.id.local_media_msg))
						.setVisibility(View.VISIBLE);

			}

		} else {
			back.setVisibility(View.VISIBLE);
			back.setEnabled(true);
		}

	}

	/**
	 * Recreates the list and resets the current folder to the root before loading it, so calling
	 * it again drops any navigation.
	 */
	private void getMediasInfo() {
		mediaList = new ArrayList<LocalMediaItem>();
		currentAbsolutePath = rootPath;
		getMediaList(currentAbsolutePath);

	}

	/**
	 * 播放事件
	 */
	private AdapterView.OnItemClickListener onItemClickPlay = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			logger.d("----onItemClickPlay----arg2= " + position);
			currentSelectIndex = position;
			logger.d(">>>>>>>>>>>currentSelectIndex =" + currentSelectIndex);
			if (currentSelectIndex < mediaList.size()) {
				currentMedia = mediaList.get(currentSelectIndex);

				// A folder replaces the listing in place. The list is cleared and refilled for the
				// folder, and the adapter is given the list again. Checkboxes are hidden on the
				// freshly attached adapter.
				if (currentMedia.isDir()) {

					mediaList.clear();
					currentAbsolutePath = currentMedia.getLocalPath();

					getMediaList(currentAbsolutePath);

					mediaAdapter.setData(mediaList);
					if (rootPath.equals(currentAbsolutePath)) {

						back.setEnabled(false);
					} else {
						back.setEnabled(true);
					}
					if (mediaList != null && mediaList.size() > 0) {
						mediaAdapter.setCheckBoxVisibility(false);
						mediaGridView.setAdapter(mediaAdapter);
						mediaAdapter.notifyDataSetChanged();
					}
					reSetUI();
				} else {

					PlayerContent playObject = new PlayerContent();

					currentMedia = mediaList.get(currentSelectIndex);

					// The type comes from the description file read in setImgAndDesc. An item
					// without one has a null type and plays as video.
					if ("audio".equals(currentMedia.getMediaType())) {
						boolean isDarma = initAudioPlayList(currentSelectIndex);
						showAudioPlayDialog(isDarma);
					} else {
						// initPlayList changes currentSelectIndex to the position within
						// videoList. For example, with [dirA, dirB, f1, f2] a tap on position 3
						// gives videoList [f1, f2] and index 1, which is the index stored in
						// PlayerContent.
						initPlayList(currentSelectIndex);
						playObject.setVideoList(videoList);
						playObject.setContentIndex(currentSelectIndex);
						playObject.setPlayType(0);
						Map<String, Object> playMap = new HashMap<String, Object>();
						playMap.put("playContents", playObject);
						requestPlay("", playMap, 0, false);
					}

				}
			}

		}
	};

	@Override
	protected void refresh() {
	}

	private View.OnClickListener topBtnOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// edit按钮
			case R.id.top_bar_edit:

				topBarButtonGroupEdit.setVisibility(View.GONE);
				topBarButtonGroupExtend.setVisibility(View.VISIBLE);
				// Switching to selection mode also re-evaluates the delete button, since items may
				// still be checked from before.
				isCheckBoxVisiable = true;
				mediaAdapter.setCheckBoxVisibility(isCheckBoxVisiable);
				mediaAdapter.notifyDataSetChanged();
				checkCheckBoxState();
				break;

			// 删除按钮
			case R.id.top_bar_delete: {
				List<LocalMediaItem> delList = new ArrayList<LocalMediaItem>();
				List<File> fileList;
				// Shadows the field with the same value. It is used for the file branch to avoid
				// removing the root folder when it becomes empty.
				String rootPath = DownloadConsts.SDCARD_PATH
						+ DownloadConsts.DOWNLOAD_FOlDER;
				String delCompeletePath = "";
				String delPlayPath = "";

				for (LocalMediaItem item : mediaList) {
					if (item.isCheckBoxSlected()) {
						delList.add(item);
					}
				}

				// 删除文件夹及其下的视频文件与图片描述文件
				for (LocalMediaItem item : delList) {
					if (item.isDir()) {

						// The folder's own path, which lies under the folder now shown.
						delCompeletePath = item.getLocalPath();
						fileList = DownloadUtils.getFileList(delCompeletePath);
						for (File f : fileList) {
							if (f != null) {

								String fPath = f.getAbsolutePath();
								// Only files ending in the music or video tag are removed, each
								// together with its description file. Its path is formed by
								// cutting at the last dot. For example, "/x/a&1.mp4" gives
								// "/x/a&1" followed by the description suffix.
								if (fPath.endsWith(DownloadConsts.TAG_COMPLETE_MUSIC)
										|| f.getName()
												.endsWith(
														DownloadConsts.TAG_COMPLETE_VIDEO)) {
									if (f.exists()) {
										f.delete();
									}

									int end = fPath.lastIndexOf(".");
									delPlayPath = fPath.substring(0, end)
											+ DownloadConsts.TAG_IMG_TYPE_DESC;

									DownloadUtils.deleteFile(delPlayPath);
								}
							}
						}

						// The folder is listed again after the deletions. Only an empty folder is
						// removed, together with its description file that sits beside it.
						fileList = DownloadUtils.getFileList(delCompeletePath);
						if (fileList == null || fileList.isEmpty()) {
							DownloadUtils.delFolder(delCompeletePath);
							delPlayPath = delCompeletePath
									+ DownloadConsts.TAG_IMG_TYPE_DESC;
							DownloadUtils.deleteFile(delPlayPath);
						}
					} else {
						String itemPath = item.getLocalPath();

						String itemDescPath = "";

						String parentPath = "";
						// The file itself is always deleted. A description file and a parent
						// folder are only computed for music and video names, so for other names
						// itemDescPath and parentPath stay empty.
						DownloadUtils.deleteFile(itemPath);

						if (itemPath != null
								&& (itemPath
										.endsWith(DownloadConsts.TAG_COMPLETE_MUSIC) || itemPath
										.endsWith(DownloadConsts.TAG_COMPLETE_VIDEO))) {
							int end = itemPath.lastIndexOf(".");
							itemDescPath = itemPath.substring(0, end)
									+ DownloadConsts.TAG_IMG_TYPE_DESC;

							parentPath = itemPath.substring(0,
									itemPath.lastIndexOf("/"));
						}
						DownloadUtils.deleteFile(itemDescPath);
						// When the last media file of a subfolder is deleted, the folder and its
						// sibling description file are removed too. This check is skipped at the
						// root.
						if (parentPath != null && !"".equals(parentPath)
								&& !rootPath.equals(parentPath)) {
							List<File> floders = DownloadUtils
									.getFileList(parentPath);
							if (floders == null || floders.isEmpty()) {
								String parentDescPath = parentPath
										+ DownloadConsts.TAG_IMG_TYPE_DESC;
								DownloadUtils.deleteFile(parentPath);
								DownloadUtils.deleteFile(parentDescPath);
							}
						}

					}
				}

				// The items are dropped from the shared list only after the disk work. The adapter
				// sees the change through notifyDataSetChanged, and reSetUI shows the empty
				// message if the root is now empty.
				mediaList.removeAll(delList);

				mediaAdapter.notifyDataSetChanged();

				reSetUI();
				checkCheckBoxState();
				break;
			}

			// cancel按钮
			case R.id.top_bar_cancel:
				selectAll.setText(R.string.select_all);

				topBarButtonGroupExtend.setVisibility(View.GONE);
				topBarButtonGroupEdit.setVisibility(View.VISIBLE);
				mediaAdapter.setCheckBoxVisibility(false);

				// The select-all tag is reset inside the loop, so with an empty list it keeps its
				// previous value. Every item's check state is cleared so that a later edit starts
				// unselected.
				for (LocalMediaItem item : mediaList) {
					boolean isSelectAll = false;
					selectAll.setTag(isSelectAll);
					item.setCheckBoxSlected(isSelectAll);
				}

				mediaAdapter.notifyDataSetChanged();

				break;

			// back返回按钮
			case R.id.top_bar_back:

				// Goes up one level with File.getParent and reloads that folder. At the root
				// nothing is reloaded, and reSetUI only updates the back button.
				if (rootPath != null && !rootPath.equals(currentAbsolutePath)) {
					mediaList.clear();
					currentAbsolutePath = new File(currentAbsolutePath)
							.getParent();

					getMediaList(currentAbsolutePath);

					mediaAdapter.setData(mediaList);

				}
				reSetUI();
				break;

			// 全选按钮
			case R.id.top_bar_selcet_all:

				// The tag holds a Boolean telling whether everything is currently selected. A tap
				// inverts every item to the opposite state, then flips the tag and the button text
				// to match.
				boolean isSelectAll = Boolean.parseBoolean(selectAll.getTag()
						.toString());

				for (LocalMediaItem item : mediaList) {

					item.setCheckBoxSlected(!isSelectAll);
				}
				mediaAdapter.notifyDataSetChanged();

				selectAll.setTag(!isSelectAll);

				if (!isSelectAll) {
					selectAll.setText(R.string.un_select_all);
				} else {
					selectAll.setText(R.string.select_all);
				}
				checkCheckBoxState();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Builds the map passed to showDetailDialog. In folder mode the content comes from the
	 * folder's description file, and contentSets lists every track of videoList. In single mode
	 * the content comes from the file's own description file, and contentSets is null. It expects
	 * currentSelectIndex to already index videoList. If that check fails, only the dialog type and
	 * an unattached content map are set.
	 */
	private void showAudioPlayDialog(boolean isDarma) {

		Map<String, Object> currentContent = new HashMap<String, Object>();
		Map<String, Object> content = new HashMap<String, Object>();
		ArrayList<Map<String, Object>> contentSets = new ArrayList<Map<String, Object>>();
		Video video;
		File file;
		String filePath;
		String descPath;
		Map<String, String> mediaInfo;
		if (videoList != null && currentSelectIndex < videoList.size()) {

			video = videoList.get(currentSelectIndex);

			if (isDarma) {

				if (video != null) {
					filePath = video.getPlayUrl();

					file = new File(filePath);

					if (file.exists()) {
						String folderPath = file.getParent();

						// The folder's description file sits beside the folder as its path plus
						// the suffix, which is the same path setImgAndDesc reads for a directory
						// item.
						descPath = folderPath + DownloadConsts.TAG_IMG_TYPE_DESC;

						mediaInfo = MediaUtils.readMediaInfo(descPath);

						if (mediaInfo != null) {
							content.put("contentName",
									file.getParentFile().getName());
							content.put("desc", mediaInfo.get("desc"));
							content.put("imgUrl", mediaInfo.get("imgUrl"));
							content.put("category", Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET);

							currentContent.put("content", content);
						}

					}

				}

				for (int i = 0; i < videoList.size(); i++) {
					video = videoList.get(i);

					Map<String, Object> listItem = new HashMap<String, Object>();

					listItem.put("contentName", video.getName());
					listItem.put("displayName", video.getName());
					listItem.put("playUrl", video.getPlayUrl());
					listItem.put("category", Contants.CATEGORY_FOR_FREQUENCY_CONTENTSET);
					contentSets.add(listItem);

				}

				currentContent.put("contentSets", contentSets);

			} else {

				if (video != null) {
					filePath = video.getPlayUrl();

					file = new File(filePath);

					if (file.exists()) {
						descPath = file.getAbsolutePath();

						if (descPath != null) {
							// A path without a dot makes substring throw. The exception is caught,
							// and descPath then keeps the full path before the suffix is added.
							try {
								int end = descPath.lastIndexOf(".");
								descPath = descPath.substring(0, end);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						mediaInfo = MediaUtils
								.readMediaInfo(descPath
										+ DownloadConsts.TAG_IMG_TYPE_DESC);

						if (mediaInfo != null) {
							content.put("contentName", file.getName());
							content.put("playUrl", file.getAbsolutePath());
							content.put("desc", mediaInfo.get("desc"));
							content.put("imgUrl", mediaInfo.get("imgUrl"));
							content.put("category", Contants.CATEGORY_FOR_FREQUENCY);

							currentContent.put("content", content);
						}

					}

				}
				currentContent.put("contentSets", null);
			}

		}
		// This is added to content even when no description was found, in which case content never
		// reached currentContent.
		content.put("current_index", currentSelectIndex);

		currentContent.put("dialog_show_type", "local_details_dialog");
	    showDetailDialog(null,currentContent);

	}

	/**
	 * A subfolder is listed only if it directly contains at least one file ending in one of the
	 * three completion tags. Deeper levels are not searched, and a missing or unreadable folder
	 * gives no entries.
	 */
	private void getDirList(String path) {

		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isDirectory()) {

					boolean hasDir = false;

					File[] childFiles = file.listFiles();
					if (childFiles != null && childFiles.length > 0) {
						for (File f : childFiles) {
							String fileName = f.getName();
							if (fileName
									.endsWith(DownloadConsts.TAG_COMPLETE_MUSIC)
									|| fileName
											.endsWith(DownloadConsts.TAG_COMPLETE_VIDEO)
									|| fileName
											.endsWith(DownloadConsts.TAG_COMPLETE_AUDIO)) {

								hasDir = true;
								break;
							}
						}
					}

					if (hasDir) {
						LocalMediaItem itemDir = new LocalMediaItem();

						itemDir.setMediaName(file.getName());
						itemDir.setParentPath(file.getParent());

						itemDir.setDir(true);

						itemDir.setLocalPath(file.getAbsolutePath());
						setImgAndDesc(itemDir);
						mediaList.add(itemDir);
					}

				}
			}
		}
	}

	private List<LocalMediaItem> getFileList(String path) {

		List<LocalMediaItem> list = new ArrayList<LocalMediaItem>();

		File folder = new File(path);
		File[] files = folder.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isFile()) {
					String fileName = file.getName();
					LocalMediaItem item = new LocalMediaItem();

					// Files whose names start with ".tmp-" are skipped even if they carry a
					// completion tag. Every other file must end with the audio, music or video
					// tag.
					if (!fileName.startsWith(".tmp-")
							&& (fileName
									.endsWith(DownloadConsts.TAG_COMPLETE_AUDIO)
									|| fileName
											.endsWith(DownloadConsts.TAG_COMPLETE_MUSIC) || fileName
										.endsWith(DownloadConsts.TAG_COMPLETE_VIDEO))) {
						logger.d(">>>>>>>>>>>fileName=" + fileName);

						String[] names = DownloadUtils.splitFileName(fileName);
						item.setMediaName(names[0]);

						logger.d(">>>>>>>>>>>names[0]=" + names[0]);
						logger.d(">>>>>>>>>>>names[1]=" + names[1]);

						// The content ID is the part of names[1] before its first dot. An empty
						// names[1] gives an empty ID, so setImgAndDesc then looks for a path
						// ending in "&" plus the suffix.
						if ("".equals(names[1])) {
							item.setContentID("");
						} else {
							item.setContentID(names[1].substring(0,
									names[1].indexOf(".")));
						}

						item.setDir(false);
						item.setLocalPath(file.getAbsolutePath());
						item.setParentPath(file.getParent());
						setImgAndDesc(item);
						list.add(item);

					}

				}
			}
			return list;
		}

		return list;

	}

	/**
	 * Enables delete exactly when at least one item in the current listing is checked. An empty
	 * list disables it.
	 */
	private void checkCheckBoxState() {
		boolean hasSelectedItem = false;

		for (LocalMediaItem item : mediaList) {
			if (item.isCheckBoxSlected()) {
				hasSelectedItem = true;
			}
		}
		delete.setEnabled(hasSelectedItem);
	}

	/**
	 * hasUnselectedItem is true when some item is unchecked. Only when every item is checked, which
	 * includes an empty list, does the button switch to un-select all. The reverse switch is left
	 * to the caller.
	 */
	private void checkSelectAllState() {
		boolean hasUnselectedItem = false;

		for (LocalMediaItem item : mediaList) {
			if (!item.isCheckBoxSlected()) {
				hasUnselectedItem = true;
			}
		}
		if (!hasUnselectedItem) {
			selectAll.setText(R.string.un_select_all);
			selectAll.setTag(true);
		}
	}

	/**
	 * The adapter posts the tapped view in msg.obj. getPositionForView maps that view back to its
	 * grid position, and the handler toggles that item's check state.
	 */
	private Handler adapterHandler = new Handler() {
		public void handleMessage(Message msg) {

			View view = (View) msg.obj;
			currentSelectIndex = mediaGridView.getPositionForView(view);
			logger.d(">>>>>>>>>>>currentSelectIndex=" + currentSelectIndex);
			if (currentSelectIndex < mediaList.size()) {
				currentMedia = mediaList.get(currentSelectIndex);

				switch (msg.what) {
				// 勾选
				case DownloadConsts.MSG_DOWNLOAD_ITEM_CHECKBOX_ONCLICK:
					logger.d(">>>>>>>>>>>CHECKBOX=" + currentSelectIndex);
					currentMedia.setCheckBoxSlected(!currentMedia
							.isCheckBoxSlected());
					mediaAdapter.notifyDataSetChanged();
					checkCheckBoxState();
					// Unchecking any item means not all are selected, so the select-all button is
					// reset at once. Checking an item defers to checkSelectAllState, which
					// switches the button only when no item is left unchecked.
					if (!currentMedia.isCheckBoxSlected()) {
						selectAll.setTag(false);
						selectAll.setText(R.string.select_all);
					} else {
						checkSelectAllState();
					}
					break;
				default:
					break;
				}

			}

		};
	};

	/**
	 * Builds the description file path from the parent path and the name. A directory uses
	 * "parent/name". A file uses "parent/name&contentID", so "/sd/dl", "song" and "12" give
	 * "/sd/dl/song&12" plus the suffix. When no description is found, the image, description and
	 * type stay unset.
	 */
	private void setImgAndDesc(LocalMediaItem item) {
		MyLogger.getLogger().d(
				"##### : getParentPath = " + item.getParentPath());
		StringBuffer absPath = new StringBuffer();
		absPath.append(item.getParentPath());

		if (item.isDir()) {
			absPath.append("/").append(item.getMediaName());
		} else {

			absPath.append("/").append(item.getMediaName()).append("&")
					.append(item.getContentID());

		}

		absPath.append(DownloadConsts.TAG_IMG_TYPE_DESC);

		Map<String, String> mediaMap = MediaUtils.readMediaInfo(absPath
				.toString());
		if (mediaMap != null) {

			item.setImgPath(mediaMap.get("imgUrl"));
			item.setMediaDesc(mediaMap.get("desc"));
			item.setMediaType(mediaMap.get("media_type"));
		}

	}

	/**
	 * Keeps only non-folder items of the current listing, in order, and restores each saved play
	 * position from its description file. The list is not rebuilt when mediaList is empty.
	 */
	private void initPlayList(int index) {
		if (mediaList != null && mediaList.size() > 0) {
			Video video;
			Map<String, String> desc;
			videoList = new ArrayList<Video>();
			for (int i = 0; i < mediaList.size(); i++) {
				if (!mediaList.get(i).isDir()) {

					video = new Video();
					video.setName(mediaList.get(i).getMediaName());
					video.setPlayUrl(mediaList.get(i).getLocalPath());
					// The play position is read from the media's description file, its path
					// with the extension swapped for the description suffix.
					desc = MediaUtils.readMediaInfo(video.getPlayUrl().substring(0,
							video.getPlayUrl().lastIndexOf(".")) + DownloadConsts.TAG_IMG_TYPE_DESC);
					if (desc != null) {
						if (desc.containsKey("playPosition")) {
							video.setPlayPosition(Long.parseLong(desc
									.get("playPosition")));
						}
					}
					videoList.add(video);

					// Maps the tapped grid position to its place in videoList. This relies on the
					// tapped item being a file.
					if (i == index) {
						currentSelectIndex = videoList.size() - 1;
					}
				}
			}

		}
	}

	/**
	 * Returns true when the item sits in a subfolder, which means folder mode. If the folder's
	 * description says "audio", every file becomes a track. Otherwise, or for an item at the root,
	 * only the tapped file is used and the index becomes 0. A missing folder description still
	 * returns true but leaves videoList empty.
	 */
	private boolean initAudioPlayList(int index) {

		Video video;
		Map<String, String> desc;
		boolean isDarma = false;
		if (mediaList != null && mediaList.size() > 0) {

			videoList = new ArrayList<Video>();

			if (mediaList != null && index < mediaList.size()) {
				String path = mediaList.get(index).getParentPath();

				// A trailing slash is stripped so that the comparison with the root path and the
				// description path both work on the same form.
				if (path != null && path.endsWith("/")) {
					path = path.substring(0, path.lastIndexOf("/"));
				}

				if ((DownloadConsts.SDCARD_PATH + DownloadConsts.DOWNLOAD_FOlDER)
						.equals(path)) {

					if (!mediaList.get(index).isDir()) {
						isDarma = false;
						video = new Video();
						video.setName(mediaList.get(index).getMediaName());
						video.setPlayUrl(mediaList.get(index).getLocalPath());

						video.setDesc(mediaList.get(index).getMediaDesc());
						videoList.add(video);
						currentSelectIndex = 0;
					}

				} else {

					desc = MediaUtils.readMediaInfo(path
							+ DownloadConsts.TAG_IMG_TYPE_DESC);

					isDarma = true;
					if (desc != null) {
						String mediaType = desc.get("media_type");

						if ("audio".equals(mediaType)) {
							for (int i = 0; i < mediaList.size(); i++) {
								if (!mediaList.get(i).isDir()) {

									video = new Video();
									video.setName(mediaList.get(i)
											.getMediaName());
									video.setPlayUrl(mediaList.get(i)
											.getLocalPath());

									video.setDesc(mediaList.get(i)
											.getMediaDesc());

									videoList.add(video);
									if (i == index) {
										currentSelectIndex = videoList.size() - 1;
									}

								}
							}
						} else {
							if (!mediaList.get(index).isDir()) {
								video = new Video();
								video.setName(mediaList.get(index)
										.getMediaName());
								video.setPlayUrl(mediaList.get(index)
										.getLocalPath());
								video.setDesc(mediaList.get(index)
										.getMediaDesc());
								videoList.add(video);
								currentSelectIndex = 0;
							}
						}

					}

				}
			}

		}
		return isDarma;
	}

	/**
	 * Disables every direct child of the top bar, the bottom menu and the bottom navigation group,
	 * and swaps their backgrounds to the "_enable" drawables. Layouts that are not found are
	 * skipped.
	 */
	private void setDisable(){

		logger.d("----setDisable");
		RelativeLayout topLayout = (RelativeLayout) this.findViewById(R.id.top_title);
		RelativeLayout bottompLayout = (RelativeLayout) this.findViewById(R.id.bottom_menu);
		if (null != topLayout) {
			logger.d("----setDisable---1");
			int count = topLayout.getChildCount();
			for (int i=0;i<count;i++) {
				View v = topLayout.getChildAt(i);
				v.setEnabled(false);
			}
			((ImageView) this.findViewById(R.id.c_btn_refresh))
					.setBackgroundResource(R.drawable.refresh_enable);
			((Button) this.findViewById(R.id.btn_user_area))
					.setBackgroundResource(R.drawable.user_area_enable);
			((ImageView) this.findViewById(R.id.btn_search_pop))
					.setBackgroundResource(R.drawable.search_box_enable);

		}
		if (null != bottompLayout) {
			logger.d("----setDisable---2");
			int count = bottompLayout.getChildCount();
			for (int i=0;i<count;i++) {
				View v = bottompLayout.getChildAt(i);
				v.setEnabled(false);
			}
		}
		if (null != bottomNaviGroup) {
			int count = bottomNaviGroup.getChildCount();
			for (int i=0;i<count;i++) {
				bottomNaviGroup.getChildAt(i).setEnabled(false);
			}
			((RadioButton) this.findViewById(R.id.navi_item_redian))
					.setBackgroundResource(R.drawable.navi_item_redian_enable);
			((RadioButton) this.findViewById(R.id.navi_item_fenlei))
					.setBackgroundResource(R.drawable.navi_item_fenlei_enable);
			((RadioButton) this.findViewById(R.id.navi_item_zhibo))
					.setBackgroundResource(R.drawable.navi_item_zhibo_enable);
			((RadioButton) this.findViewById(R.id.navi_item_tinyin))
					.setBackgroundResource(R.drawable.navi_item_listen_enable);
			((RadioButton) this.findViewById(R.id.navi_item_xiazai))
					.setBackgroundResource(R.drawable.navi_item_xiazai_enable);
		}

	}

}
