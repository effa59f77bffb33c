/*
 * Lets the user pick files on external storage and either encrypt them, producing names that end
 * in .aed, or pick .aed files and decrypt them, using a password. The encrypt and decrypt tabs
 * each keep their own folder, item list and adapter, and are switched by tapping the tab texts or
 * by swipe messages from the tab layout. browseToPath records a tab's folder and fill rebuilds its
 * list: folders, then the files that pass the tab's filter, with a leading parent entry. The
 * action buttons or the menu gather the checked items into mJobFilesPath and open a password
 * dialog, whose OK starts doBackgroundJob with the password manager's result. The job feeds each
 * file step by step to fileEnDeManager under a two-bar progress dialog, then reloads both tabs and
 * requests a media scan. mDoubleCheck keeps a second dialog or job from starting while one is open
 * or running.
 */
package com.telsarix.msecurity2.fileende;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.msecurity2.antispam.ASTabLayout;
import com.telsarix.msecurity2.main.V3MCommon;
import com.telsarix.msecurity2.main.V3MMenuLayoutFactory;
import com.telsarix.msecurity2.pwdmgr.V3MPasswordManager;
import com.telsarix.v3mobileforalj.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 파일 암복호화의 메인 액티비티 및 암복호화 UI 담당
 */
public class fileEnDeActivity extends Activity {
    /**
     * Suffix that marks an encrypted file: the encrypt tab never lists files ending with it, the
     * decrypt tab lists only those, and the media scan strips it from job paths before scanning.
     */
    private static final String ENC_FILE_EXT = ".aed";

    /**
     * Static, so the chosen tab outlives this activity instance within the process and onCreate
     * reopens on it; gotoParent, the dialogs, the menu and the background job all read it to
     * choose encrypt or decrypt.
     */
    private static boolean sIsEnView = true;            // Encryption, Decryption 탭메뉴 플래그 변수
    /**
     * Orders items by mName with the default locale's Collator, so names sort as that language
     * expects rather than by raw character codes; fill sorts folders and files separately with it
     * so folders stay ahead of files.
     */
    private static final Comparator<itemsList> myComparator = new Comparator<itemsList>() { // 탭메뉴의 탐색기 리스트를 정렬위한 비교 변수
        private final Collator collator = Collator.getInstance();
        @Override
        public int compare(itemsList object1 , itemsList object2) {
            return collator.compare(object1.mName, object2.mName);
        }
    };

    private Button mEncBtn;                             // 암호화 버튼
    private Button mDecBtn;                             // 복호화 버튼
    private TextView mText01;                           // 상단 메뉴바 <암호화> 탭
    private TextView mText02;                           // 상단 메뉴바 <복호화> 탭

    private ImageView mImg01;                           // TopBar의 back 이미지 버튼 변수

    private RelativeLayout mrlayout01;                  // 암호화 화면 전체 레이아웃 변수
    private ListView mEncListView;                      // 암호화 파일 리스트 부분 뷰
    private TextView mEncDirText;                       // 현재 폴더 위치를 출력하는 텍스트 뷰

    private RelativeLayout mrlayout02;                  // 복호화 화면 전체 레이아웃 변수
    private ListView mDecListView;                      // 복호화 파일 리스트 부분 뷰
    private TextView mDecDirText;                       // 현재 폴더 위치를 출력하는 텍스트 뷰

    private File mCurrentEncDirectory;                  // 현재 암호화되는 폴더 위치 객체 변수
    private File mCurrentDecDirectory;                  // 현재 복호화되는 폴더 위치 객체 변수

    private itemsListAdapter mEncAdapter;               // 암호화 탭 리스트 뷰 어답터
    private itemsListAdapter mDecAdapter;               // 복호화 탭 리스트 뷰 어답터

    /**
     * Each list is passed to its adapter as the backing list, so a ListView position is the same
     * index here; click handlers and viewEnDeDialog index into these lists directly.
     */
    private ArrayList<itemsList> mEncOrders;            // 암호화 탭 리스트 뷰에서 관리하는 아이템들
    private ArrayList<itemsList> mDecOrders;            // 복호화 탭 리스트 뷰에서 관리하는 아이템들

    /**
     * Paths of the checked items of the visible tab, rebuilt by each viewEnDeDialog call and read
     * later by the background job and by the media scan callback, so a new selection replaces the
     * old one.
     */
    private ArrayList<String> mJobFilesPath;            // 암복호화 작업 목록을 담고있는 동적 String 배열

    /**
     * Each flag is set by TabHandler on the list being swiped away from and cleared when
     * setCurrentView shows that list again; while set, item clicks on that list are ignored.
     */
    private boolean mIsSlideLeft;                       // 우->좌 탭 슬라이딩 체크 값 (true: 슬라이딩, false: 비 슬라이딩)
    private boolean mIsSlideRight;                      // 좌->우 탭 슬라이딩 체크 값 (true: 슬라이딩, false: 비 슬라이딩)

    /**
     * Byte thresholds for GB, MB and KB, largest first, paired by index with the first three
     * units; the fourth unit is used for sizes from 2 to 1023 bytes.
     */
    private final long FILE_SIZE_DIVIDERS[] =
            {1024 * 1024 * 1024, 1024 * 1024, 1024};    // 파일 단위 사이즈 계산 값
    private final String FILE_SIZE_UNITS[] =
            {"GB", "MB", "KB", " Bytes"};               // 파일 단위 사이즈 표기

    private boolean mDoubleCheck = false;               // 암복호화 진입시 더블클릭 방지 체크 값
    private V3MPasswordManager mPwdMgr;                 // 암복호화 비밀번호 관리 클래스
    private AlertDialog mAlertDlg = null;               // 비밀번호 입력을 위한 AlertDialog
    private V3MMenuLayoutFactory factory = null;        // 메뉴창에서 text사이즈 변경을 위한 겍체 변수
    /**
     * Set by doBackgroundJob to the number of job files; onPostExecute uses one versus more than
     * one to pick the single-file or multi-file failure message.
     */
    private int mFileCount = 0;						    // 한번의 작업으로 암호화 하려는, 작업 파일의 수

    /**
     * 암복호화 액티비티 OnCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileendemain);

        // 비밀번호 관리 객체 생성
        mPwdMgr = new V3MPasswordManager();

        // 암복호화 관련 아이템들 구성
        mEncOrders = new ArrayList<itemsList>();
        mDecOrders = new ArrayList<itemsList>();

        //----------------------------------------------------------------------------
        // 암호화/복호화 부분 레이아웃 세팅
        mrlayout01 = (RelativeLayout)findViewById(R.id.filemainrlayout03);
        mrlayout02 = (RelativeLayout)findViewById(R.id.filemainrlayout04);

        // 암호화 탭 세팅
        mText01 = (TextView)findViewById(R.id.filemaintext02);
        mText01.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only a change of tab redraws; tapping the tab already shown does nothing.
                if (false == sIsEnView) {
                    sIsEnView = true;
                    setCurrentView();
                }
            }
        });

        // 복호화 탭 세팅
        mText02 = (TextView)findViewById(R.id.filemaintext03);
        mText02.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (true == sIsEnView) {
                    sIsEnView = false;
                    setCurrentView();
                }
            }
        });

        // 현재 경로 텍스트뷰 세팅
        mEncDirText = (TextView)findViewById(R.id.filemaintext04);
        mDecDirText = (TextView)findViewById(R.id.filemaintext05);

        // 암호화 실행 버튼
        mEncBtn = (Button)findViewById(R.id.filemainbtn01);
        mEncBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // mDoubleCheck is set once a password dialog opens and cleared by its buttons or
                // cancel, and held again while the job runs. A second tap cannot stack dialogs or
                // start a second job.
                if (false == mDoubleCheck) {
                    viewEnDeDialog();
                }
            }
        });
        // 복호화 실행 버튼
        mDecBtn = (Button)findViewById(R.id.filemainbtn02);
        mDecBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (false == mDoubleCheck) {
                    viewEnDeDialog();
                }
            }
        });

        // 상단 조그만한 이미지 버튼<-back 부분
        mImg01 = (ImageView)findViewById(R.id.filemainimg01);
        mImg01.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Leaves the activity at once, whatever folder either tab is in.
                finish();
            }
        });

        // 암호화 파일탐색기 리스트 뷰 레이아웃
        mEncListView = (ListView)findViewById(R.id.filemainlist01);
        mEncListView.setVerticalFadingEdgeEnabled(true);
        mEncListView.setFadingEdgeLength(6);
        mEncListView.setCacheColorHint(Color.GRAY);
        mEncListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignored while mIsSlideRight is set, so a click that reaches this list after a
                // swipe away from it does nothing until the encrypt tab is shown again.
                if (false == mIsSlideRight) {
                    String name = mEncOrders.get(position).mName;
                    // fill names the parent entry "..." and puts it first; it climbs one folder
                    // through gotoParent, which works on the visible tab's folder.
                    if (true == name.equals("...")) {
                        gotoParent();
                    } else {
                        // Items hold only a name, so the full path is rebuilt from the tab's
                        // current folder before testing whether it is a folder.
                        File clickedFile = new File(mCurrentEncDirectory.getAbsolutePath() + "/" + name);
                        if (clickedFile != null) {
                            if (true == clickedFile.isDirectory()) {
                                browseToPath(clickedFile, true);
                            } else {
                                // 체크 선택에 대한 부분
                                CheckBox checkBox = (CheckBox)mEncAdapter.getView(position, parent.getChildAt(position), parent).findViewById(R.id.filecellchk01);
                                if (checkBox.getVisibility() == View.VISIBLE) {
                                    if (true == mEncAdapter.getItem(position).mIsChecked) {
                                        mEncAdapter.getItem(position).mIsChecked = false;
                                    } else {
                                        mEncAdapter.getItem(position).mIsChecked = true;
                                    }
                                }
                                // Redraws so the row's checkbox matches the toggled flag.
                                mEncAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });

        //----------------------------------------------------------------------------------------------------------------------
        // 복호화 부분 레이아웃 세팅
        // 복호화 파일탐색기 리스트 뷰 레이아웃
        mDecListView = (ListView)findViewById(R.id.filemainlist02);
        mDecListView.setVerticalFadingEdgeEnabled(true);
        mDecListView.setFadingEdgeLength(6);
        mDecListView.setCacheColorHint(Color.GRAY);
        mDecListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the encrypt list, guarded by mIsSlideLeft and using the decrypt
                // folder, list and adapter.
                if (false == mIsSlideLeft) {
                    String name = mDecOrders.get(position).mName;
                    if (true == name.equals("...")) {
                        gotoParent();
                    } else {
                        File clickedFile = new File(mCurrentDecDirectory.getAbsolutePath() + "/" + name);
                        if (clickedFile != null) {
                            if (true == clickedFile.isDirectory()) {
                                browseToPath(clickedFile, false);
                            } else {
                                // 체크 선택에 대한 부분
                                CheckBox checkBox = (CheckBox)mDecAdapter.getView(position, parent.getChildAt(position), parent).findViewById(R.id.filecellchk01);
                                if (checkBox.getVisibility() == View.VISIBLE) {
                                    if (true == mDecAdapter.getItem(position).mIsChecked) {
                                        mDecAdapter.getItem(position).mIsChecked = false;
                                    } else {
                                        mDecAdapter.getItem(position).mIsChecked = true;
                                    }
                                }
                                mDecAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
        // 탭 제스쳐 클래스 세팅
        ASTabLayout tablayout = (ASTabLayout)findViewById(R.id.filemaingestures01);
        // The tab layout reports swipes as TAB_NEXT and TAB_PREV messages to TabHandler; if the
        // view is missing, only the tab texts switch tabs.
        if (tablayout != null) {
            tablayout.setHandler(new TabHandler());
        }

        // The tab restored from the static flag is shown first; both tabs then start at the
        // external storage directory, and if that is not a directory browseToPath leaves both
        // folders and lists unset.
        setCurrentView();
        browseToPath(Environment.getExternalStorageDirectory(), true);
        browseToPath(Environment.getExternalStorageDirectory(), false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 암호화 액티비티 OnDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Alert Dialog 해제 (비밀번호 입력 및 프로그래스 바 팝업창 해제)
        if (mAlertDlg != null) {
            mAlertDlg.dismiss();
            mAlertDlg = null;
        }
    }

    /**
     * 메뉴 호출 Override
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each open so it carries one item for the current tab, id 1 for
        // encrypt or id 2 for decrypt; onOptionsItemSelected does not look at the id.
        menu.clear();
        setMenuTextSize();
        if (true == sIsEnView) {
            menu.add(0, 1, 0, getResources().getString(R.string.FILE_ENCR_BTN01)).setIcon(R.drawable.menu_encryption);
        } else {
            menu.add(0, 2, 0, getResources().getString(R.string.FILE_DESC_BTN01)).setIcon(R.drawable.menu_decryption);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    private void setMenuTextSize(){
        // 메뉴 텍스트 사이즈 변경을 위한 Factory 설정 부분
        if (factory == null) {
            factory = new V3MMenuLayoutFactory();
            getLayoutInflater().setFactory(factory);
        }else{
            factory.rerun();
        }

    }

    /**
     * OnOptionsItemSelected Override
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item leads to the same dialog; the tab flag decides whether to encrypt or
        // decrypt. Like the buttons, it waits while a dialog or job holds mDoubleCheck.
        if (false == mDoubleCheck) {
            viewEnDeDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 현재 좌 혹은 우측 UI 화면을 결정하는 함수
     */
    private void setCurrentView() {
        // Shows one tab's container, hides the other and swaps the selected and default tab
        // styles; clearing the slide flag of the tab being shown re-enables clicks on its list.
        if (true == sIsEnView) {
            /// 암호화에 대한 view 처리
            mrlayout01.setVisibility(View.VISIBLE);
            mrlayout02.setVisibility(View.GONE);
            mText01.setBackgroundResource(R.drawable.tab2_selected);
            mText01.setTextColor(this.getResources().getColor(R.color.index0));
            mText02.setBackgroundResource(R.drawable.tab2_default);
            mText02.setTextColor(this.getResources().getColor(R.color.index13));
            mIsSlideRight = false;
        } else {
            /// 복호화에 대한 viwe 처리
            mrlayout02.setVisibility(View.VISIBLE);
            mrlayout01.setVisibility(View.GONE);
            mText02.setBackgroundResource(R.drawable.tab2_selected);
            mText02.setTextColor(this.getResources().getColor(R.color.index0));
            mText01.setBackgroundResource(R.drawable.tab2_default);
            mText01.setTextColor(this.getResources().getColor(R.color.index13));
            mIsSlideLeft = false;
        }
    }

    /**
     * 현재 폴더 이동시 이동된 폴더에 대한 부분 공통 함수
     * @param aDirectory - 현재 폴더위치 객체
     * @param isEncView - 탭 위치 파라메터 값
     */
    private void browseToPath(File aDirectory, boolean isEncView) {
        // Anything that is not a directory, including a path that does not exist, is ignored and
        // leaves the tab's folder, path text and list unchanged.
        if (aDirectory.isDirectory()) {
            if (true == isEncView) {
                try {
                    // The canonical path resolves links and dot segments; a trailing slash is
                    // added except at the root, so /a/b shows as "/a/b/" while / stays "/". If
                    // canonicalization throws, the absolute path is used the same way.
                    if (true == aDirectory.getCanonicalPath().equals("/")) {
                        mEncDirText.setText(aDirectory.getCanonicalPath());
                    } else {
                        mEncDirText.setText(aDirectory.getCanonicalPath() + "/");
                    }
                    // The tab's folder must be stored before fill runs, because fill reads its
                    // parent to decide whether to add the "..." entry.
                    mCurrentEncDirectory = aDirectory.getCanonicalFile();
                } catch(Exception e) {
                    if (true == aDirectory.getAbsolutePath().equals("/")) {
                        mEncDirText.setText(aDirectory.getAbsolutePath());
                    } else {
                        mEncDirText.setText(aDirectory.getAbsolutePath() + "/");
                    }
                    mCurrentEncDirectory = aDirectory;
                }
            } else {
                try {
                    if (true == aDirectory.getCanonicalPath().equals("/")) {
                        mDecDirText.setText(aDirectory.getCanonicalPath());
                    } else {
                        mDecDirText.setText(aDirectory.getCanonicalPath() + "/");
                    }
                    mCurrentDecDirectory = aDirectory.getCanonicalFile();
                } catch(Exception e) {
                    if (true == aDirectory.getAbsolutePath().equals("/")) {
                        mDecDirText.setText(aDirectory.getAbsolutePath());
                    } else {
                        mDecDirText.setText(aDirectory.getAbsolutePath() + "/");
                    }
                    mCurrentDecDirectory = aDirectory;
                }
            }
            // listFiles returns null for a folder that cannot be read, which fill treats as empty;
            // the folder's write permission decides whether the encrypt tab lists any files at
            // all.
            fill(aDirectory.listFiles(), isEncView, aDirectory.canWrite());
        }
    }

    /**
     * 이전 폴더로 이동시 이동된 폴더에 대한 부분 공통 함수
     */
    private void gotoParent() {
        // Works on the visible tab's folder; at the root getParent is null and nothing happens.
        if (true == sIsEnView) {
            if (mCurrentEncDirectory.getParent() != null) {
                browseToPath(mCurrentEncDirectory.getParentFile(), sIsEnView);
            }
        } else {
            if (mCurrentDecDirectory.getParent() != null) {
                browseToPath(mCurrentDecDirectory.getParentFile(), sIsEnView);
            }
        }
    }

    /**
     * Rebuilds one tab's list and makes a new adapter for it, so every item starts unchecked and
     * any earlier selection is dropped; browsing or finishing a job therefore clears checks.
     */
    private void fill(File[] files, boolean isEncView, boolean isWritable) {
        if (true == isEncView) {
            /// 암호화 리스트를 다루는 부분
            if (mEncAdapter != null) {
                // ArrayAdapter.clear also empties the list it wraps, and dropping the adapter
                // sends the code below to the sort-and-rebuild branch.
                mEncAdapter.clear();
                mEncAdapter = null;
            }

            // Files are collected apart from folders so the two groups can be sorted separately.
            ArrayList<itemsList> tempList = new ArrayList<itemsList>();
            mEncOrders.clear();
            if (files != null) {
                for (File currentFile : files) {
                    if (currentFile.isDirectory()) {
                        mEncOrders.add(new itemsList(0, currentFile.getName(), -1, true, false));
                    } else {
                        // The encrypt tab lists files only in a writable folder and never lists
                        // .aed files.
                        if ((true == isWritable) && (false == isEncryptFile(currentFile.getName()))) {
                            long fileSize = currentFile.length();
                            // A file inside the size range is added selectable (directory flag
                            // false) only if it is itself writable; an empty or too large file is
                            // still listed but with the directory flag true, so getView draws it
                            // without a checkbox. Example: a 3,000,000,000-byte file fails
                            // isInSize and shows as "2.79 GB" with no checkbox.
                            if (true == isInSize(fileSize)) {
                                if (true == currentFile.canWrite()) {
                                    tempList.add(new itemsList(1, currentFile.getName(), fileSize, false, false));
                                }
                            } else {
                                tempList.add(new itemsList(1, currentFile.getName(), fileSize, true, false));
                            }
                        }
                    }
                }
            }
            if (mEncAdapter != null) {
                mEncAdapter.notifyDataSetChanged();
            } else {
                // Folders are sorted, the sorted files are appended after them, and "..." is
                // inserted at index 0 last so it stays on top.
                Collections.sort(mEncOrders, myComparator);
                Collections.sort(tempList, myComparator);
                mEncOrders.addAll(tempList);
                if (mCurrentEncDirectory.getParent() != null) {
                    mEncOrders.add(0, new itemsList(3, "...", -1, true, false));
                }
                tempList.clear();
                mEncAdapter = new itemsListAdapter(this, R.layout.fileendecell, mEncOrders);
                mEncListView.setAdapter(mEncAdapter);
                // The list's layout animation is set on each rebuild, so the new rows animate in.
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.anim_list_ctrl);
                mEncListView.setLayoutAnimation(controller);
            }
        } else {
            /// 복호화 리스트틀 다루는 부분
            if (mDecAdapter != null) {
                mDecAdapter.clear();
                mDecAdapter = null;
            }

            ArrayList<itemsList> tempList = new ArrayList<itemsList>();
            mDecOrders.clear();
            if (files != null) {
                for (File currentFile : files) {
                    if (currentFile.isDirectory()) {
                        mDecOrders.add(new itemsList(0, currentFile.getName(), -1, true, false));
                    } else {
                        // The decrypt tab lists only .aed files, regardless of folder or file
                        // write permission; size decides selectability just as on the encrypt tab.
                        if (true == isEncryptFile(currentFile.getName())) {
                            long fileSize = currentFile.length();
                            if (true == isInSize(fileSize)) {
                                // Icon code 2 gives these rows the encrypted-file icon in getView.
                                tempList.add(new itemsList(2, currentFile.getName(), currentFile.length(), false, false));
                            } else {
                                tempList.add(new itemsList(2, currentFile.getName(), currentFile.length(), true, false));
                            }
                        }
                    }
                }
            }
            if (mDecAdapter != null) {
                mDecAdapter.notifyDataSetChanged();
            } else {
                Collections.sort(mDecOrders, myComparator);
                Collections.sort(tempList, myComparator);
                mDecOrders.addAll(tempList);
                if (mCurrentDecDirectory.getParent() != null) {
                    mDecOrders.add(0, new itemsList(3, "...", -1, true, false));
                }
                tempList.clear();
                mDecAdapter = new itemsListAdapter(this, R.layout.fileendecell, mDecOrders);
                mDecListView.setAdapter(mDecAdapter);
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.anim_list_ctrl);
                mDecListView.setLayoutAnimation(controller);
            }
        }
    }

    /**
     * 현재 사이즈를 체크하여 암호화 대상인지 체크
     * @param size - 파일의 사이즈
     * @return 파일 사이즈가 암호화가 가능한 범위인지 여부 리턴
     */
    private boolean isInSize(long size) {
        // Both ends are exclusive: 0-byte files and files of 2,000,000,000 bytes or more are not
        // selectable. Example: 1,999,999,999 passes, 2,000,000,000 fails.
        return (0 < size) && (2000000000 > size);
    }
    /**
     * 암호화/복호화 화면 버튼 클릭시 AlertDialog 생성 및 처리 함수
     */
    private void viewEnDeDialog() {
        // Collects the checked items of the visible tab as full paths, then opens that tab's
        // password dialog with no error text.
        if (mJobFilesPath == null) {
            mJobFilesPath = new ArrayList<String>();
        } else {
            mJobFilesPath.clear();
        }
        if (true == sIsEnView) {
            int size = mEncOrders.size();
            for (int i = 0; i < size; i++) {
                if (true == mEncOrders.get(i).mIsChecked) {
                    try {
                        // The canonical folder path is tried first; if it throws, the absolute
                        // path is used in its place.
                        mJobFilesPath.add(mCurrentEncDirectory.getCanonicalPath() + "/" + mEncOrders.get(i).mName);
                    } catch (Exception e) {
                        mJobFilesPath.add(mCurrentEncDirectory.getAbsolutePath() + "/" + mEncOrders.get(i).mName);
                    }
                }
            }
        } else {
            int size = mDecOrders.size();
            for (int i = 0; i < size; i++) {
                if (true == mDecOrders.get(i).mIsChecked) {
                    try {
                        mJobFilesPath.add(mCurrentDecDirectory.getCanonicalPath() + "/" + mDecOrders.get(i).mName);
                    } catch(Exception e) {
                        mJobFilesPath.add(mCurrentDecDirectory.getAbsolutePath() + "/" + mDecOrders.get(i).mName);
                    }
                }
            }
        }
        // With nothing checked only a toast appears; otherwise mDoubleCheck is set before the
        // dialog opens so the buttons and the menu cannot open another.
        if (0 == mJobFilesPath.size()) {
            Toast.makeText(this, getResources().getString(R.string.FILE_MESG_DES01), Toast.LENGTH_SHORT).show();
        } else {
            mDoubleCheck = true;
            if (true == sIsEnView) {
                createEncDialog(0);
            } else {
                createDecDialog(0);
            }
        }
    }

    /**
     * EditText 커서를 입력된 텍스트의 끝으로 이동
     * @param et EditText객체
     */
    private void setCursorPos(EditText et) {
        // Puts the cursor after the last character so typing continues at the end after the mask
        // switch; an empty field is left as it is.
        int len = et.length();
        if (len > 0) {
            et.setSelection(len);
        }
    }

    /**
     * 파일 암호화시, AlertDialog 생성 및 처리 함수
     * @param errorType - 암호화 비밀번호 Error Code
     */
    private void createEncDialog(int errorType) {
        // Builds a new dialog on each call; after a bad entry the OK handler calls this again with
        // an error code and the new dialog replaces mAlertDlg. Codes: 0 hides the message, -1 the
        // password manager returned null, -2 the entries differ, -3 both are empty, -4 one is
        // empty.
        View encDialogView = LayoutInflater.from(this).inflate(R.xml.dialog_enc_pwd, null);
        TextView text01 = (TextView)encDialogView.findViewById(R.id.dialogencpwdtext02);
        final EditText edit01 = (EditText)encDialogView.findViewById(R.id.dialogencpwdedit01);
        final EditText edit02 = (EditText)encDialogView.findViewById(R.id.dialogencpwdedit02);
        final CheckBox chk01 = (CheckBox)encDialogView.findViewById(R.id.dialogencpwdchk01);
        chk01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked removes the transformation so both passwords show as plain text;
                // unchecked masks both again.
                if (true == chk01.isChecked()) {
                    edit01.setTransformationMethod(null);
                    edit02.setTransformationMethod(null);
                    setCursorPos(edit01);
                    setCursorPos(edit02);
                } else {
                    PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
                    edit01.setTransformationMethod(passwdtm);
                    edit02.setTransformationMethod(passwdtm);
                    setCursorPos(edit01);
                    setCursorPos(edit02);
                }
            }
        });

        if (-1 == errorType) {
            text01.setVisibility(View.VISIBLE);
            text01.setText(getResources().getString(R.string.FILE_ENCR_CODE_DES02));
        } else if (-2 == errorType) {
            text01.setVisibility(View.VISIBLE);
            text01.setText(getResources().getString(R.string.FILE_ENCR_CODE_DES03));
        } else if (-3 == errorType) {
            text01.setVisibility(View.VISIBLE);
            text01.setText(getResources().getString(R.string.FILE_ENCR_CODE_DES04));
        } else if (-4 == errorType) {
            text01.setVisibility(View.VISIBLE);
            text01.setText(getResources().getString(R.string.FILE_ENCR_CODE_DES05));
        } else if (-5 == errorType) {
            text01.setVisibility(View.VISIBLE);
            text01.setText(getResources().getString(R.string.FILE_ENCR_CODE_DES06));
        } else {
            text01.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.lock_icon)
                .setTitle(getResources().getString(R.string.FILE_ENCR_CODE_TTL01))
                .setView(encDialogView)
                .setPositiveButton(getResources().getString(R.string.COMMON_BTN_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cleared before validation; a reopened error dialog does not set it
                        // again, and onPreExecute sets it again when a job starts.
                        mDoubleCheck = false;
                        String input01 = edit01.getText().toString();
                        String input02 = edit02.getText().toString();

                        // 데이터 유효성 검증
                        if ((input01.equals("")) || (input02.equals(""))) {
                            // 입력된 데이터가 없을 때의 경우
                            if ((0 == input01.length()) && (0 == input02.length())) {
                                createEncDialog(-3);
                            } else {
                                createEncDialog(-4);
                            }
                        } else {
                            // 입력된 데이터가 있으면서, 일치하는 경우 (정상 암호화 과정)
                            if (true == input01.equals(input02)) {
                                // Matching entries go through the password manager, and its
                                // string, not the typed text, becomes the job's only parameter; a
                                // null result reopens the dialog with -1.
                                String pwd = mPwdMgr.changePwdHash(input02);
                                if (pwd != null) {
                                    new doBackgroundJob().execute(pwd);
                                } else {
                                    createEncDialog(-1);
                                }
                            } else {
                                // 입력된 데이터가 있으면서, 일치하지 않는 경우
                                createEncDialog(-2);
                            }
                        }
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or the Cancel button releases the guard and redraws the list; the
                        // checked items stay checked.
                        mDoubleCheck = false;
                        mEncAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getResources().getString(R.string.COMMON_BTN_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDoubleCheck = false;
                        mEncAdapter.notifyDataSetChanged();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes Menu key events that are not repeats so the options menu cannot
                        // open over the dialog; other keys keep their default handling, such as
                        // Back cancelling.
                        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
                            return true;
                        }
                        return false;
                    }
                });

        // mAlertDlg always points at the newest dialog, which onDestroy dismisses and the focus
        // listener below uses.
        mAlertDlg = builder.create();
        // Outside touches do not close it, so the dialog ends only through its buttons or Back.
        mAlertDlg.setCanceledOnTouchOutside(false);
        edit01.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the soft keyboard up once the first password field gains focus.
                    mAlertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        mAlertDlg.show();
    }

    /**
     * 파일 복호화시, AlertDialog 생성 및 처리 함수
     * @param errorType - 복호화 비밀번호 Error Code
     */
    private void createDecDialog(int errorType) {
        // Same pattern as createEncDialog but with one field and no confirmation: -1 means the
        // field was empty, -2 means the password manager returned null. A wrong password is not
        // detected in this dialog.
        View decDialogView = LayoutInflater.from(this).inflate(R.xml.dialog_dec_pwd, null);
        TextView text01 = (TextView)decDialogView.findViewById(R.id.dialogdecpwdtext01);
        final EditText edit01 = (EditText)decDialogView.findViewById(R.id.dialogdecpwdedit01);
        final CheckBox chk01 = (CheckBox)decDialogView.findViewById(R.id.dialogdecpwdchk01);
        chk01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (true == chk01.isChecked()) {
                    edit01.setTransformationMethod(null);
                    setCursorPos(edit01);
                } else {
                    PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
                    edit01.setTransformationMethod(passwdtm);
                    setCursorPos(edit01);
                }
            }
        });

        if (-1 == errorType) {
            text01.setVisibility(View.VISIBLE);
            text01.setText(getResources().getString(R.string.FILE_DESC_CODE_DES01));
        } else if (-2 == errorType) {
            text01.setVisibility(View.VISIBLE);
            text01.setText(getResources().getString(R.string.FILE_DESC_CODE_DES02));
        } else {
            text01.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.lock_icon)
                .setTitle(getResources().getString(R.string.FILE_DESC_CODE_TTL01))
                .setView(decDialogView)
                .setPositiveButton(getResources().getString(R.string.COMMON_BTN_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDoubleCheck = false;
                        // An empty entry reopens the dialog with -1; any other text goes through
                        // the password manager and, when the result is not null, starts the job.
                        if (0 == (edit01.getText().toString().length())) {
                            createDecDialog(-1);
                        } else {
                            String pwd = mPwdMgr.changePwdHash(edit01.getText().toString());
                            if (pwd != null) {
                                new doBackgroundJob().execute(pwd);
                            } else {
                                createDecDialog(-2);
                            }
                        }
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mDoubleCheck = false;
                        mDecAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getResources().getString(R.string.COMMON_BTN_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mDoubleCheck = false;
                        mDecAdapter.notifyDataSetChanged();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
                            return true;
                        }
                        return false;
                    }
                });

        mAlertDlg = builder.create();
        mAlertDlg.setCanceledOnTouchOutside(false);
        edit01.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAlertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        mAlertDlg.show();
    }

    private boolean isEncryptFile(String name) {
        // Case-sensitive suffix test, so "x.AED" is treated as an ordinary file.
        return name.endsWith(ENC_FILE_EXT);
    }

    /**
     * 사람이 읽기 쉬운 형태로 전환시키는 함수
     * @param value - file size값
     * @return 파일 사이즈 문자열
     */
    private String calcFileSize2String(long value) {
        // Picks the first unit whose divider fits and formats with two decimals in the default
        // locale, so the decimal mark follows that locale. Values from 2 to 1023 fall through to "
        // Bytes"; 1 or less, including the -1 passed for folders, gives " Byte". Examples: 1536
        // gives "1.50 KB", 500 gives "500 Bytes", -1 gives "-1 Byte".
        String returnValue = null;

        if (value > 1) {
            for (int i = 0; i < 3; i++) {
                final long divider = FILE_SIZE_DIVIDERS[i];
                if(value >= divider){
                    returnValue = String.format("%.2f %s", (float) value / divider, FILE_SIZE_UNITS[i]);
                    break;
                }
                if(i == 2) {
                    returnValue = value + FILE_SIZE_UNITS[3];
                }
            }
        } else {
            // getView relies on the exact text "-1 Byte" to tell folders and the parent entry from
            // files that cannot be selected.
            returnValue = value + " Byte";
        }
        return returnValue;
    }

    /**
     * 파일 암복호화 탭 리스트를 관리하는 어답터 클래스
     */
    private class itemsListAdapter extends ArrayAdapter<itemsList> {
        private ArrayList<itemsList> mItems;
        public itemsListAdapter(Context context, int textViewResourceId, ArrayList<itemsList> items) {
            super(context, textViewResourceId, items);
            // mItems is the same list given to super, so mItems.get(position) matches
            // getItem(position) and the activity's own list.
            mItems = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final itemsList itemslist = mItems.get(position);
            // Rows are recycled, so each branch below resets the checkbox state, focus, enabled
            // state and visibility it needs rather than trusting the old row.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.fileendecell, null);
            }

            if (itemslist != null) {
                ImageView mImg = (ImageView)v.findViewById(R.id.filecellimg01);
                TextView mFolderName = (TextView)v.findViewById(R.id.filecelltext01);
                TextView mFileName = (TextView)v.findViewById(R.id.filecelltext02);
                TextView mFileSize = (TextView)v.findViewById(R.id.filecelltext03);
                CheckBox mCkb = (CheckBox)v.findViewById(R.id.filecellchk01);
                RelativeLayout mFileLayout = (RelativeLayout)v.findViewById(R.id.filecellrlayout01);

                // Icon codes set by fill: 0 folder, 1 plain file, 3 parent entry; any other code,
                // which is 2 for .aed files, gets the encrypted-file icon.
                if (itemslist.mIcon == 0) {
                    mImg.setImageResource(R.drawable.folder_icon);
                } else if (1 == itemslist.mIcon) {
                    mImg.setImageResource(R.drawable.file_icon);
                } else if (3 == itemslist.mIcon) {
                    mImg.setImageResource(R.drawable.folder_move_icon);
                } else {
                    mImg.setImageResource(R.drawable.encryption_file_icon);
                }

                // mIsDirectory marks any unselectable row; the size text then separates folders
                // and "..." (size "-1 Byte") from empty or too large files, which show name and
                // size but no checkbox.
                if ((true == itemslist.mIsDirectory) && (!itemslist.mSize.equals("-1 Byte"))) {
                    // 선택할 수 없는 파일에 대한 부분
                    mFileLayout.setVisibility(View.VISIBLE);
                    mFolderName.setVisibility(View.INVISIBLE);
                    mFileSize.setText(itemslist.mSize);
                    mFileName.setText(itemslist.mName);
                    mCkb.setChecked(false);
                    mCkb.setFocusable(false);
                    mCkb.setEnabled(false);
                    mCkb.setVisibility(View.INVISIBLE);
                } else if (false == itemslist.mIsDirectory) {
                    // 파일 Check 부분
                    mFileLayout.setVisibility(View.VISIBLE);
                    mFolderName.setVisibility(View.INVISIBLE);
                    mFileSize.setText(itemslist.mSize);
                    mFileName.setText(itemslist.mName);
                    mCkb.setChecked(itemslist.mIsChecked);
                    // Not focusable, so a tap on the row still reaches the list's item click
                    // listener.
                    mCkb.setFocusable(false);
                    mCkb.setEnabled(true);
                    mCkb.setVisibility(View.VISIBLE);
                    // A tap on the checkbox itself flips the item's flag; the checkbox has already
                    // toggled its own display, so no redraw is needed.
                    mCkb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemslist.mIsChecked = !itemslist.mIsChecked;
                        }
                    });
                } else {
                    // 폴더에 대한 부분
                    mFileLayout.setVisibility(View.INVISIBLE);
                    mFolderName.setVisibility(View.VISIBLE);
                    mFolderName.setText(itemslist.mName);
                    mCkb.setChecked(false);
                    mCkb.setFocusable(false);
                    mCkb.setEnabled(false);
                    mCkb.setVisibility(View.INVISIBLE);
                }
            }
            return v;
        }
    }

    /**
     * 파일 암복호화 탭 리스트의 아이템들을 관리하는 자료구조
     */
    private class itemsList implements Comparable<itemsList> {
        /**
         * mIcon holds fill's icon code and mSize holds the formatted size text, not a number.
         */
        public int mIcon;
        public String mName;
        public String mSize;
        /**
         * True for folders, the parent entry and files that cannot be selected; only items with
         * false show a checkbox.
         */
        public boolean mIsDirectory;
        /**
         * Set by taps on the row or the checkbox; viewEnDeDialog reads it to build the job list.
         */
        public boolean mIsChecked;

        public itemsList(int icon, String name, long size, boolean directory, boolean checked) {
            mIcon = icon;
            mName = name;
            mSize = calcFileSize2String(size);
            mIsDirectory = directory;
            mIsChecked = checked;
        }

        @Override
        public int compareTo(itemsList another) {
            return ((another.mIcon == 0) ? 1 : -1);
        }
    }

    /**
     * 암복호화 ING를 위한 스레드 클래스
     */
    protected class doBackgroundJob extends AsyncTask<String, Integer, Boolean> {
        /**
         * Runs one encrypt or decrypt pass over mJobFilesPath on a worker thread. The progress
         * dialog is built in onPreExecute but first shown when a file reports its step count.
         * mTxt1 and mTxt2 are written on the worker before each publishProgress and read on the UI
         * thread; isCanceled is set by the dialog and polled by the worker between files and
         * steps.
         */
        private TextView mTv01;
        private TextView mTv02;
        private ProgressBar mPg01;
        private ProgressBar mPg02;
        private String mTxt1;
        private String mTxt2;
        private String mFileName;
        /**
         * Starts true and turns false on cancel, on a file that reports no steps, or on a failing
         * step; it becomes the task's result.
         */
        private boolean mIsPerfect;
        private boolean isCanceled;
        private MediaScannerConnection mMediaScanner;			// 미디어 스캐너 Connection 객체
        /**
         * Once connected, asks the scanner to scan each job path, with the .aed suffix removed
         * when a path ends with it, then disconnects; it reads mJobFilesPath at the moment the
         * connection comes up.
         */
        private final MediaScannerConnection.MediaScannerConnectionClient mMediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                String filePath;
                for (String path : mJobFilesPath) {
                    if (true == isEncryptFile(path)) {
                        filePath = path.substring(0, path.length() - ENC_FILE_EXT.length());
                    } else {
                        filePath = path;
                    }
                    mMediaScanner.scanFile(filePath, null);
                }
                mMediaScanner.disconnect();
            }
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // the buttons stay guarded while the job runs on mJobFilesPath
            mDoubleCheck = true;
            isCanceled = false;
            // The dialog is created but not shown here; onProgressUpdate shows it for the first
            // file that has steps.
            View progADialogView = LayoutInflater.from(fileEnDeActivity.this).inflate(R.xml.dialog_2progress_fileende, null);
            mTv01 = (TextView)progADialogView.findViewById(R.id.dialogprogresstext01);
            mTv02 = (TextView)progADialogView.findViewById(R.id.dialogprogresstext02);
            mPg01 = (ProgressBar)progADialogView.findViewById(R.id.dialogprogresspg01);
            mPg02 = (ProgressBar)progADialogView.findViewById(R.id.dialogprogresspg02);

            AlertDialog.Builder builder = new AlertDialog.Builder(fileEnDeActivity.this);

            builder.setView(progADialogView);
            // Back and the Cancel button only raise isCanceled; the worker sees it at its next
            // check, so a step already running finishes first.
            builder.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCanceled = true;
                }
            });
            builder.setNeutralButton(getResources().getString(R.string.COMMON_BTN_CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    isCanceled = true;
                }
            });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
                        return true;
                    }
                    return false;
                }
            });
            mAlertDlg = builder.create();
            mAlertDlg.setCanceledOnTouchOutside(false);
            // The title follows the tab that was visible when the job started.
            if (true == sIsEnView) {
                mAlertDlg.setTitle(getResources().getString(R.string.FILE_ENCR_CODE_TTL01));
            } else {
                mAlertDlg.setTitle(getResources().getString(R.string.FILE_DESC_CODE_TTL01));
            }
            mAlertDlg.setIcon(R.drawable.lock_icon);
            mIsPerfect = true;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the password manager's string; the tab flag chooses the manager's mode
            // and the progress text pattern.
            fileEnDeManager mng = new fileEnDeManager();
            String text;
            if (true == sIsEnView) {
                mng.setEnDeType(V3MCommon.FILEENDE_TYPE_ENCRYPT, params[0]);
                text = getResources().getString(R.string.FILE_ENCR_PROG_DES01);
            } else {
                mng.setEnDeType(V3MCommon.FILEENDE_TYPE_DECRYPT, params[0]);
                text = getResources().getString(R.string.FILE_DESC_PROG_DES01);
            }
            mFileCount = mJobFilesPath.size();

            int secondCount;
            // 모든 파일 작업에 대한 부분
            for (int i = 0; i < mFileCount; i++) {
                // Checked before each file and again before each step; on cancel the manager's
                // cancelJobs runs, the loop ends and the run counts as imperfect.
                if (true == isCanceled) {
                    mIsPerfect = false;
                    mng.cancelJobs();
                    break;
                }
                // Example: the second of five files gives "2/5 ", which is put into the progress
                // text pattern; mTxt2 is the part of the path after the last slash.
                String countStr = (i + 1) + "/" + mFileCount + " ";
                mTxt1 = String.format(text, countStr);
                mFileName = mJobFilesPath.get(i);
                mTxt2 = mFileName.substring(mFileName.lastIndexOf("/") + 1, mFileName.length());
                // setFile returns how many steps this file needs; zero or less marks the run as
                // failed and skips the file without touching the dialog.
                secondCount = mng.setFile(mFileName);
                if (secondCount > 0) {
                    // Progress codes: 0 resets both bars with maxima of file count and step count
                    // and shows the dialog, 1 sets the file bar, 2 sets the step bar. Example:
                    // file 2 of 3 with 4 steps sends (0,3,4), (1,2), then (2,1) through (2,4).
                    publishProgress(0, mFileCount, secondCount);
                    publishProgress(1, i + 1);
                    for (int j = 0; j < secondCount; j++) {
                        if (true == isCanceled) {
                            mIsPerfect = false;
                            mng.cancelJobs();
                            break;
                        }
                        // A negative step result gives up on the rest of this file, but the outer
                        // loop still moves on to the next file.
                        if (mng.doJobs(j) < 0) {
                            mIsPerfect = false;
                            break;
                        }
                        publishProgress(2, j + 1);
                    }
                } else {
                    mIsPerfect = false;
                }
            }
            return mIsPerfect;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Code 0 reshows the dialog if it is hidden and sets both bars' maxima afresh for the
            // new file before zeroing them.
            if (progress[0] == 0) {
                if (mAlertDlg != null) {
                    if (false == mAlertDlg.isShowing()) {
                        mAlertDlg.show();
                    }
                    mTv01.setText(mTxt1);
                    mTv02.setText(mTxt2);
                    mPg01.setMax(progress[1]);
                    mPg01.setProgress(0);
                    mPg02.setMax(progress[2]);
                    mPg02.setProgress(0);
                }
            } else if (1 == progress[0]) {
                mPg01.setProgress(progress[1]);
            } else if (2 == progress[0]) {
                mPg02.setProgress(progress[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Releases the guard so the buttons and the menu work again.
            mDoubleCheck = false;
            // During a run mAlertDlg becomes null only if onDestroy released it; the result is
            // then dropped with no message, reload or scan.
            if (mAlertDlg != null) {
                if (true == mAlertDlg.isShowing()) {
                    mAlertDlg.dismiss();
                    mAlertDlg = null;
                }
                // Message choice: success; otherwise cancelled; otherwise a failure message that
                // differs for one file versus several.
                if (true == result) {
                    if (true == sIsEnView) {
                        Toast.makeText(fileEnDeActivity.this, getResources().getString(R.string.FILE_ENCR_MESG_DES01), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fileEnDeActivity.this, getResources().getString(R.string.FILE_DESC_MESG_DES01), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (true == isCanceled) {
                        if (true == sIsEnView) {
                            Toast.makeText(fileEnDeActivity.this, getResources().getString(R.string.FILE_ENCR_MESG_DES02), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(fileEnDeActivity.this, getResources().getString(R.string.FILE_DESC_MESG_DES02), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (1 == mFileCount) {
                            if (true == sIsEnView) {
                                Toast.makeText(fileEnDeActivity.this, getResources().getString(R.string.FILE_ENCR_MESG_DES03), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(fileEnDeActivity.this, getResources().getString(R.string.FILE_DESC_MESG_DES03), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (true == sIsEnView) {
                                Toast.makeText(fileEnDeActivity.this, getResources().getString(R.string.FILE_ENCR_MESG_DES04), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(fileEnDeActivity.this, getResources().getString(R.string.FILE_DESC_MESG_DES04), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // Both tabs reload from their current folders so each shows the files as they now
                // are; the new adapters also clear every check.
                browseToPath(mCurrentEncDirectory, true);
                browseToPath(mCurrentDecDirectory, false);
                startMediaScanner();
            }
        }
        @Override
        protected void onCancelled(){
            super.onCancelled();
        }

        /**
         * 미디어스켄 수행 함수
         */
        private void startMediaScanner() {
            // Up to API 18 a media-mounted broadcast for the whole external storage directory,
            // tagged with the app's scan extra, requests a rescan; from API 19 ordinary apps may
            // not send that broadcast, so a MediaScannerConnection on the job paths is used
            // instead.
            if (DevicesInfo.getIntegerAndroidOSVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.putExtra(V3MCommon.FILEENDE_MEDIA_SCAN, V3MCommon.FILEENDE_MEDIA_SCAN_ON);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent);
            } else {
                if (mMediaScanner == null) {
                    mMediaScanner = new MediaScannerConnection(fileEnDeActivity.this, mMediaScannerClient);
                }
                // Scanning starts in the client's onMediaScannerConnected callback once this
                // connection is up.
                mMediaScanner.connect();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down events are not consumed and super is not called; Back is acted on in onKeyUp.
        return false;
    }

    /**
     * 백키 입력 시 상위 폴더로 이동하거나 액티비티 종료
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only a non-repeated Back is handled here; every other key returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (true == sIsEnView) {
                // At the external storage root, or with no folder shown (storage not mounted), Back
                // closes the activity instead of climbing higher. Below it, Back goes up one level.
                if (!Environment.getExternalStorageDirectory().equals(mCurrentEncDirectory)) {
                    if (mCurrentEncDirectory != null && mCurrentEncDirectory.getParent() != null) {
                        gotoParent();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                if (!Environment.getExternalStorageDirectory().equals(mCurrentDecDirectory)) {
                    if (mCurrentDecDirectory != null && mCurrentDecDirectory.getParent() != null) {
                        gotoParent();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    // 탭 제스쳐에 대한 이벤트 메시지 핸들링 클래스
    private final class TabHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ASTabLayout.TAB_NEXT:
                {
                    // TAB_NEXT is a swipe toward decrypt and TAB_PREV is a swipe toward encrypt.
                    // Each is acted on only if it changes the tab, and arg1 = 1 is then echoed to
                    // the sender's handler in obj.
                    if (true == sIsEnView) {
                        sIsEnView = false;
                        // Blocks clicks on the encrypt list, which is being left, until
                        // setCurrentView shows it again.
                        mIsSlideRight = true;
                        setCurrentView();
                        Handler cbHandler = (Handler)msg.obj;
                        if (cbHandler != null) {
                            Message cbMsg = cbHandler.obtainMessage(msg.what);
                            cbMsg.arg1 = 1;
                            cbHandler.sendMessage(cbMsg);
                        }
                    }
                }
                break;
                case ASTabLayout.TAB_PREV:
                {
                    if (false == sIsEnView) {
                        sIsEnView = true;
                        // Blocks clicks on the decrypt list, which is being left, until
                        // setCurrentView shows it again.
                        mIsSlideLeft = true;
                        setCurrentView();
                        Handler cbHandler = (Handler)msg.obj;
                        if (cbHandler != null) {
                            Message cbMsg = cbHandler.obtainMessage(msg.what);
                            cbMsg.arg1 = 1;
                            cbHandler.sendMessage(cbMsg);
                        }
                    }
                }
                break;
                default:
                break;
            }
        }
    }
}
