/*
 * Builds and drives the main window of a timeline client: a tab strip of tweet tables, a preview
 * pane, an input field with a Post / Reload button, two status labels, the menus and a right-click
 * popup. The constructor creates the menus and the three fixed tabs. drawScreen must then run to
 * lay out the content pane, and it rebuilds every component except the tab strip. loadTweet
 * fetches through the connector and sets the new-tweet flag and the mention and DM caches.
 * tweetSetToJTables then copies tweets into each tab's model, remembering per tab which tweet ids
 * it already shows. Most menu actions either set static flags on TwMain or call tclient, and
 * per-tab state lives in Hashtables keyed by the tab title.
 */
package pkg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Serves as ActionListener for the menu items, the input field and the send button, and as
 * MouseListener for the tab strip and the popup items. Each handler dispatches by comparing the
 * event source with its component fields.
 */
public class TwGUI extends JFrame implements ActionListener, MouseListener {
	
	/**
	 * The middle-click branch of executeMouseClickEvent also sets this, so that the next
	 * setpreviewText call with that tweet's line is skipped.
	 */
	private String preview_before = "";  //前回表示したプレビュー文字列。同じ内容なら再描画しない。
	
	/**
	 * Keys of the three fixed tabs, also used as their titles. The leading '*' is what the
	 * new-tab, edit and delete checks look for to refuse changes to them.
	 */
	private static final String   DEFAULT_TIMELINE_TAB_KEY = "*TIMELINE", REPLY_TIMELINE_TAB_KEY = "*MENTION", DM_TAB_KEY = "*DM";
	
	
	/**
	 * Marker keyword array for tabs that are neither refilled nor edited. showReplyList passes
	 * this very array, and the checks compare against it with equals, which for arrays is
	 * identity.
	 */
	public static final String[] DO_NOT_EDIT_CONST_VALUE = new String[]{"**DO_NOT_EDIT**"};
	
    private static final long serialVersionUID = -3292732181146288010L;
    
    /**
     * Connector shared by menu actions, popup actions and loadTweet; its id field serves as the
     * own user id in filters, URLs and the delete check.
     */
    private TTweetNetworkConnector tclient;
    private JScrollPane prev_scrollpane;
    private Htmlrenderer previewarea;
    
    /**
     * One renderer instance is shared by every table that createJTable configures.
     */
    private PlainTextCellRenderer renderer;
    
	private JTextField tweetarea; //入力欄
	private JButton sendbutton;
	private JLabel infolabel;
	private JLabel timerlabel; //自動更新のカウント。
	private GridBagLayout layout;
	private GridBagConstraints gbc;
	/**
	 * Seconds left until the next automatic reload, set from outside; setLabelMessage shows a
	 * countdown only while it is at least 1.
	 */
	private int leftSecView;
	
	private JMenuBar menubar;
	private JMenu menu1, menu1_reload;
	private JMenuItem menubaritem_bitly, menubaritem_iconcacheclear, menubaritem_addfollow, menubaritem_config, menubaritem_exit;
	private JMenuItem menubaritem_reload, menubaritem_DMreload, menubaritem_Mentionreload, menubaritem_Datereload, menubaritem_twittersearch;
	private JMenu menu2;
	private JMenuItem menubaritem_fontsize_small, menubaritem_fontsize_big, menubaritem_screenspace_small, menubaritem_screenspace_big;
	private JMenuItem menubaritem_visiblepreview, menubaritem_preview_small, menubaritem_preview_big;
	private JMenuItem menubaritem_ramen;
	private JMenu menu3;
	private JMenuItem menubaritem_tabnew,menubaritem_tabedit,menubaritem_tabdelete;
	private JMenu menu3_newtab; //タブの新規作成
	private JMenuItem menubaritem_read_target_user, menubaritem_loadmyfavorite;
	private JMenuItem menubaritem_tab_search, menubaritem_tab_search_regex;
	private JMenu menu4;
	private JMenuItem menubaritem_opentwitterwebsite, menubaritem_openfavotter;
	private JMenuItem menubaritem_tweetsearch;
	private JMenuItem menubaritem_versioninfo, menubaritem_gc;
	
	
	/*
	 * 右クリックのポップアウトメニュー
	 */
	private JPopupMenu popupMenu;
	private JMenuItem popupitem_favorite, popupitem_removefavorite;
	private JMenuItem popupitem_open_browser_user, popupitem_open_browser_tweet, popupitem_open_browser_replyto;
	private JMenuItem popupitem_sysmes, popupitem_lutweet, popupitem_retweet, popupitem_twitterretweet, popupitem_openfavotter, popupitem_open_browser_favorites;
	private JMenuItem popupitem_open_favorites, popupitem_showusertimeline, popupitem_showusertimeline_api, popupitem_replylist;
	private JMenu popupsub_openbrowser;
	private JMenuItem popupitem_tweetpreview, popupitem_deletePost;
	
	/**
	 * Rebuilt on each right click with one item per tweet in the reply chain; these items get no
	 * listener.
	 */
	private JMenuItem[] popupitem_replystream;
	
	private JPopupMenu popupMenu_tabclose;
	private JMenuItem  popupitem_tabclose;
	
	private JTabbedPane tabs;
	
	private GridBagLayout tablayout;
	private GridBagConstraints tabgbc;
	/**
	 * beforetweet holds the length of the last fetch result (-1 before any fetch), which loadTweet
	 * compares to judge newness. tweetFieldLength is the count shown as "n / 140".
	 * leftsecmessagecount is how many more label refreshes show "Reload..." instead of the
	 * countdown.
	 */
	private int beforetweet  = -1, tweetFieldLength = 0, leftsecmessagecount = 0;
	/**
	 * Id of the tweet being answered; setReply sets it, while sendTweet and an emptied field in
	 * opTextField clear it. Null means a plain post.
	 */
	private Long replyToId;
	/**
	 * While true, the send button does nothing and the label shows "Reload..."; the all-tabs
	 * tweetSetToJTables resets it to false.
	 */
	private boolean reloadnow = false;
	
	public TTweetNetworkConnector getTclient() {
	    return tclient;
	}
	
	/**
	 * Swaps in a new connector, so later calls through getTclient and getNetworkConnector see the
	 * new instance.
	 */
	public void resetTclient() {
	    tclient = new TTweetNetworkConnector();
	}
	
	public int getLeftSecView() {
        return leftSecView;
    }

    public void setLeftSecView(int leftSecView) {
        this.leftSecView = leftSecView;
    }

    /**
     * Table and model per tab title. removeTab clears both maps together with the keyword and
     * processed entries of the same key.
     */
    private Hashtable<String, JTable> tabJTables = new Hashtable<String, JTable>();
	private Hashtable<String, MyTableModel> tabTableModel = new Hashtable<String, MyTableModel>();
	
	/**
	 * String[] で指定した、既定の文字列を含むPOSTのみを表示する設定。 key が tabnameです。
	 */
    private Hashtable<String, String[]> tabconstkeywordhashs = new Hashtable<String, String[]>();
    
    /**
     * Marks which tweets a tab already shows. The key is tab + "///" + tweet id, for example tab
     * "SEARCH : foo" and id 123 give "SEARCH : foo///123". clearTabProcessedTweetHashs removes a
     * tab's entries by this prefix.
     */
    private Hashtable<String, TweetM> tabProcessedTweet = new Hashtable<String, TweetM>();
    
    /**
     * Reload interval in seconds. The constructor overwrites this default with reloadminute * 60,
     * so 3 minutes gives 180.
     */
    private int sleepcountdown = 60 * 2;
    private int displaysleepcountleft = 0;
    /**
     * Filtered snapshots that loadTweet rebuilds on mention and DM fetches. They stay null until
     * the first such fetch, and tweetSetToJTables skips those tabs meanwhile.
     */
    private TweetM[] reply_tweet_cache = null, dm_tweet_cache = null;
    
    /**
     * loadTweet sets this when a fetch looks new; tweetSetToJTables clears it when a default-tab
     * pass adds no row.
     */
    private boolean existNewTweetTimelineTab = false;

    public boolean isExistNewTweetTimelineTab() {
        return existNewTweetTimelineTab;
    }
    
    /**
     * Column titles. Column 1 of each row holds the TweetM object itself, which the popup, preview
     * and clean-up code read back by index.
     */
    private final String[] columnname = new String[]{"Icon", "Tweet", "Date", "Name"};
    
    /**
     * Millisecond timestamps of recent posts for the PostSpeed figure; addpostspeedcounter caps
     * the list at 41 entries.
     */
    private ArrayList<Long> postSpeedCounter = new ArrayList<Long>();
	
	/**
	 * Stores the window size, saves the settings and tabs, and then exits the JVM even if saving
	 * threw. Both the window close handler and the exit menu item call this.
	 */
	public void endapplication(){
		try{
			TWSettings.window_height = this.getSize().height;
			TWSettings.window_width = this.getSize().width;
			TWSettings.save();
			TWSettings.saveTab(this);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		System.exit(0);
	}
	
	public TwGUI(){
		// If the look-and-feel switch fails, the error is logged and the default look stays.
		try { 
            javax.swing.UIManager.getInstalledLookAndFeels();
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) { 
            e.printStackTrace();
        }
		// Construction goes on without loaded settings and only logs a warning.
		if(TWSettings.isInitialized() == false){
			System.err.println("Initializeが終了していません。設定ファイルの読み込みに失敗した可能性があります");
		}
		
		renderer = new PlainTextCellRenderer(this);
		
		tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabs.addMouseListener(this);
		
		tablayout = new GridBagLayout();
		tabgbc = new GridBagConstraints();
		tabgbc.fill = GridBagConstraints.BOTH;
		
		sleepcountdown = TWSettings.reloadminute * 60;
		
		tclient = new TTweetNetworkConnector();
		
		menu1 = new JMenu("ファイル／通信(F)");
		this.menu1.setMnemonic('F');
		menubaritem_bitly = new JMenuItem("bit.lyでURLを短縮 ...");
		menubaritem_iconcacheclear = new JMenuItem("アイコンのキャッシュをクリア");
		menubaritem_addfollow = new JMenuItem("新しくユーザをフォローする");
		menubaritem_config = new JMenuItem("設定 ...");
		menubaritem_exit = new JMenuItem("終了");
		menubaritem_twittersearch = new JMenuItem("Twitter検索 ...");
		
		//メニューバー：再読み込み
		menu1_reload = new JMenu("再読み込み");
		menubaritem_read_target_user = new JMenuItem("指定したユーザのログを取得 ...");
		menubaritem_reload = new JMenuItem("タイムラインを再読み込み");
		menubaritem_DMreload = new JMenuItem("DMを再読み込み");
		menubaritem_Mentionreload = new JMenuItem("Mentionを再読み込み");
		menubaritem_Datereload = new JMenuItem("日付を指定してタイムラインを再読み込み（β） ...");
		
		menu1.add(menubaritem_bitly);		menu1.add(menubaritem_twittersearch);
		menu1.addSeparator();
		menu1.add(menubaritem_read_target_user);
		menu1.add(menubaritem_addfollow);
		menu1.addSeparator();
		menu1.add(menu1_reload);
		menu1.add(menubaritem_iconcacheclear);
		menu1.addSeparator();
		menu1.add(menubaritem_config);
		menu1.addSeparator();
		menu1.add(menubaritem_exit);
		
		this.menu1_reload.add(menubaritem_reload);
		this.menu1_reload.add(menubaritem_Mentionreload);
		this.menu1_reload.add(menubaritem_DMreload);
		
		this.menubaritem_twittersearch.addActionListener(this);
		this.menubaritem_bitly.addActionListener(this);
		this.menubaritem_addfollow.addActionListener(this);
		this.menubaritem_read_target_user.addActionListener(this);
		this.menubaritem_reload.addActionListener(this);
		this.menubaritem_DMreload.addActionListener(this);
		this.menubaritem_Mentionreload.addActionListener(this);
		this.menubaritem_iconcacheclear.addActionListener(this);
		this.menubaritem_exit.addActionListener(this);
		this.menubaritem_config.addActionListener(this);
		this.menubaritem_Datereload.addActionListener(this);
		
		
		menubaritem_fontsize_big = new JMenuItem("フォントサイズを大きくする");
		menubaritem_fontsize_small = new JMenuItem("フォントサイズを小さくする");
		
		menubaritem_screenspace_big = new JMenuItem("表示間隔を広くする");
		menubaritem_screenspace_small = new JMenuItem("表示間隔を狭くする");
		
		menubaritem_preview_big = new JMenuItem("プレビューエリアを広くする");
		menubaritem_preview_small = new JMenuItem("プレビューエリアを狭くする");
		menubaritem_visiblepreview = new JMenuItem("プレビューエリアを表示/非表示");
		menubaritem_ramen = new JMenuItem("タイムラインを表示/非表示 (麺類大陸モード)");
		
		this.menu2 = new JMenu("表示(V)");
		this.menu2.setMnemonic('V');
		this.menu2.add(menubaritem_fontsize_big);this.menubaritem_fontsize_big.addActionListener(this);
		this.menu2.add(menubaritem_fontsize_small);this.menubaritem_fontsize_small.addActionListener(this);
		this.menu2.addSeparator();
		this.menu2.add(menubaritem_screenspace_big);this.menubaritem_screenspace_big.addActionListener(this);
		this.menu2.add(menubaritem_screenspace_small);this.menubaritem_screenspace_small.addActionListener(this);
		this.menu2.addSeparator();
		this.menu2.add(menubaritem_visiblepreview);this.menubaritem_visiblepreview.addActionListener(this);
		this.menu2.add(menubaritem_preview_big);this.menubaritem_preview_big.addActionListener(this);
		this.menu2.add(menubaritem_preview_small);this.menubaritem_preview_small.addActionListener(this);
		this.menu2.add(menubaritem_ramen);this.menubaritem_ramen.addActionListener(this);
		
		this.menubaritem_tabnew = new JMenuItem("新しいタブを作成 ...");
		this.menubaritem_tabedit = new JMenuItem("表示中のタブを編集");
		this.menubaritem_tabdelete = new JMenuItem("表示中のタブを削除");
		this.menubaritem_tab_search = new JMenuItem("ログを検索する ...");
		this.menubaritem_tab_search_regex = new JMenuItem("ログを検索する(正規表現を利用する)");
		
		menu3 = new JMenu("タブ(T)");
		menu3.setMnemonic('T');
		menu3.add(menubaritem_tab_search);menubaritem_tab_search.addActionListener(this);
		menu3.add(menubaritem_tab_search_regex);menubaritem_tab_search_regex.addActionListener(this);
		menu3.addSeparator();
		menu3.add(menubaritem_tabnew);menubaritem_tabnew.addActionListener(this);
		menu3.add(menubaritem_tabedit);menubaritem_tabedit.addActionListener(this);
		menu3.add(menubaritem_tabdelete);menubaritem_tabdelete.addActionListener(this);
		
		this.menubaritem_opentwitterwebsite = new JMenuItem("twitter.comをブラウザで開く");
		this.menubaritem_openfavotter = new JMenuItem("ふぁぼったーを開く");
		this.menubaritem_tweetsearch = new JMenuItem("つぶやきを検索");
		this.menubaritem_gc = new JMenuItem("GC");
		this.menubaritem_versioninfo = new JMenuItem("バージョン情報");
		this.menubaritem_loadmyfavorite = new JMenuItem("自分のお気に入りを新しいタブで表示");
		menu4 = new JMenu("その他(E)");
		menu4.setMnemonic('E');
		menu4.add(menubaritem_opentwitterwebsite);menubaritem_opentwitterwebsite.addActionListener(this);
		menu4.add(menubaritem_openfavotter);menubaritem_openfavotter.addActionListener(this);
		menu4.add(menubaritem_loadmyfavorite);menubaritem_loadmyfavorite.addActionListener(this);
		menu4.addSeparator();
		menu4.add(menubaritem_versioninfo);
		this.menubaritem_versioninfo.addActionListener(this);
		
		this.menubar = new JMenuBar();
		this.menubar.add(menu1);
		this.menubar.add(menu2);
		this.menubar.add(menu3);
		this.menubar.add(menu4);
		this.setJMenuBar(menubar);
		
		//メニューバー初期化終了。
		
		createDefaultJTable();
		createReplyandDMJTable();
		
		super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// 閉じる操作は windowClosing で終了処理を行う
		this.addWindowListener( new WindowAdapter() {
			@Override
            public void windowClosing( WindowEvent ev ) {
				endapplication();
			}
		});
		super.setTitle(VersionInfo.getSoftwareName());
		super.setSize(TWSettings.window_width, TWSettings.window_height);
		// Centers the frame on screen. The frame is only made visible at the end of drawScreen.
		super.setLocationRelativeTo(null);
		
	}


	
	/**
	 * Rebuilds the content pane from scratch. It removes everything, lays out the tab strip,
	 * preview, input field, button and two labels on a fresh GridBagLayout, and shows the frame.
	 * The tab strip and its tables are reused, so their rows survive. The input field is recreated
	 * with the previous text carried over.
	 */
	public void drawScreen(){
		long currtime1 = System.currentTimeMillis();
		// Typed text is saved before removeAll so that a redraw from a font or preview change does
		// not lose it.
		String escapeTweet = "";
		if(tweetarea != null){
			if(tweetarea.getText() != null){
				escapeTweet = tweetarea.getText();
			}
		}
		this.getContentPane().removeAll(); //全ての配置をクリア
		layout = new GridBagLayout();
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		
		this.setLayout(layout); //全体のレイアウトをGridBagLayoutに。
		
		
		// Popup items are recreated on every redraw and react to mouse release, not to action
		// events. mouseReleased compares the source with these fields, so only the current
		// instances may be put into the popup.
		popupitem_deletePost = new JMenuItem("この発言を削除") ;
		popupitem_deletePost.addMouseListener(this);
		
		popupitem_lutweet = new JMenuItem("この発言をLT");
		popupitem_lutweet.addMouseListener(this);
		popupitem_favorite = new JMenuItem("この発言をFavorite登録");
		popupitem_favorite.addMouseListener(this);
		popupitem_removefavorite = new JMenuItem("この発言をFavorite解除");
		popupitem_removefavorite.addMouseListener(this);
		popupitem_twitterretweet = new JMenuItem("この発言を公式RT");
		popupitem_twitterretweet.addMouseListener(this);
		popupitem_retweet = new JMenuItem("この発言を非公式RT");
		popupitem_retweet.addMouseListener(this);
		popupitem_showusertimeline = new JMenuItem("新しいタブでこのユーザのつぶやきをAPI使用せずに表示");
		popupitem_showusertimeline.addMouseListener(this);
		popupitem_open_browser_user = new JMenuItem("このユーザをブラウザで表示");
		popupitem_open_browser_user.addMouseListener(this);
		popupitem_open_browser_tweet = new JMenuItem("この発言をブラウザで表示");
		popupitem_open_browser_tweet.addMouseListener(this);
		popupitem_replylist = new JMenuItem("リプライの流れを表示");
		popupitem_replylist.addMouseListener(this);
		popupitem_open_browser_replyto = new JMenuItem("reply元をブラウザで表示");
		popupitem_open_browser_replyto.addMouseListener(this);
		popupitem_openfavotter = new JMenuItem("ふぁぼったーでこのユーザを表示");
		popupitem_openfavotter.addMouseListener(this);
		popupitem_open_browser_favorites = new JMenuItem("このユーザのお気に入りをブラウザで表示");
		popupitem_open_browser_favorites.addMouseListener(this);
		popupitem_open_favorites = new JMenuItem("新しいタブでこのユーザのお気に入りを表示");
		popupitem_open_favorites.addMouseListener(this);
		popupitem_tweetpreview = new JMenuItem("***preview***");
		popupitem_tweetpreview.addMouseListener(this);
		
		//タブ部品を作成
		gbc.weightx = 0.0;
		// The vertical weights of tabs and preview add up to 17.5, so preview_height sets the
		// split; for example 2.5 gives the tabs 15 and the preview 2.5, a 6:1 ratio.
		gbc.weighty = 17.5 - TWSettings.preview_height;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		
		layout.setConstraints(tabs, gbc);
		this.getContentPane().add(tabs);
		
		previewarea = new Htmlrenderer(this);
		previewarea.addHyperlinkListener(previewarea);
		previewarea.setEditable(false);
		previewarea.setPreferredSize(new Dimension(1280, 90));
		prev_scrollpane = new JScrollPane(previewarea);
		prev_scrollpane.setPreferredSize(new Dimension(1280, 90));
		
		gbc.weightx = 1; //横それぞれの比率
		gbc.weighty = TWSettings.preview_height; //縦それぞれの比率
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(prev_scrollpane, gbc);
		this.getContentPane().add(prev_scrollpane);
		
		//*********************************************************************************
		
		tweetarea = new JTextField();
		tweetarea.addActionListener(this);
		tweetarea.setText(escapeTweet);
		tweetarea.setEditable(true);
		
		// Field and button share row 2 with weights 24 and 1, so the field takes almost all the
		// width.
		gbc.weightx = 24; //横それぞれの比率
		gbc.weighty = 0.0; //縦それぞれの比率
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = GridBagConstraints.RELATIVE; //途中までの固定サイズ
		layout.setConstraints(tweetarea, gbc);
		getContentPane().add(tweetarea);
		
		//*********************************************************************************
		sendbutton = new JButton("Post / Reload");
		sendbutton.addActionListener(this);
		
		gbc.weightx = 1;
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(sendbutton, gbc);
		getContentPane().add(sendbutton);
		//*********************************************************************************8
		
		gbc.weightx = 1;
		gbc.weighty = 0; //縦それぞれの比率
		infolabel = new JLabel();
		// infolabel must exist before this call, which writes the status text into it.
		setLabelMessage();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(infolabel, gbc);
		getContentPane().add(infolabel);
		
		
		timerlabel = new JLabel();
		// The argument is ignored and only infolabel is refreshed; timerlabel is left without
		// text.
		setLeftSecMessage(0);
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(timerlabel, gbc);
		getContentPane().add(timerlabel);
		
		//ここまでウィンドウ配布して表示。
		super.setVisible(true);
		long currtime2 = System.currentTimeMillis();
		
		long currs = currtime2 - currtime1;
		System.out.println("GUI Build Process time : " + currs + "ms");
		
	}
	
	public JTable getDefaultJTable(){
		return tabJTables.get(DEFAULT_TIMELINE_TAB_KEY);
	}
	
	public void createDefaultJTable(){
		createJTableConst(DEFAULT_TIMELINE_TAB_KEY, new String[0]);
	}
	
	public void createReplyandDMJTable(){
		createJTableConst(REPLY_TIMELINE_TAB_KEY, new String[0]);
		createJTableConst(DM_TAB_KEY, new String[0]);
	}
	
	
	/**
	 * Builds a fresh table and model for key and then stores its keyword filter. If the key
	 * already exists, its table is replaced and its processed marks are cleared, so the next
	 * tweetSetToJTables fills it from scratch.
	 */
	public void createJTableConst(String key, String[] consts){
		MyTableModel tmptableModel = new MyTableModel(columnname, 0);
		JTable mytablearea = new JTable(tmptableModel);
		createJTable(key, mytablearea, tmptableModel);
		tabconstkeywordhashs.put(key, consts);
	}
	
	/**
	 * Same as createJTableConst but leaves the keyword map untouched. A new key then has no filter
	 * entry, and tweetSetToJTables skips it.
	 */
	public void createJTable(String key){
		MyTableModel tmptableModel = new MyTableModel(this.columnname, 0);
		JTable mytablearea = new JTable(tmptableModel);
		createJTable(key, mytablearea, tmptableModel);
	}
	
	/**
	 * Configures a table with the shared renderer, no editor, row height and icon width from
	 * screenspace, and fixed maximum widths for Date and Name. It sorts by Date descending, wraps
	 * the table in a scroll pane, then either adds a tab or replaces the one with the same title,
	 * and finally selects it.
	 */
	public void createJTable(String key, JTable _tablearea, MyTableModel _tablemodel){
		TableMouseEventExecuter mouseEventExe = new TableMouseEventExecuter(this);
		
		renderer.setEditable(false);
		//テーブルを追加
				
		_tablearea.setAutoCreateColumnsFromModel(true);
		_tablearea.setDefaultRenderer(Object.class, renderer);
		_tablearea.setDefaultEditor(Object.class, null);
				
		_tablearea.setRowHeight(TWSettings.screenspace);
		_tablearea.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
				
				// 列幅を指定
		_tablearea.getColumn(this.columnname[0]).setMaxWidth(TWSettings.screenspace);
		_tablearea.getColumn(this.columnname[0]).setMinWidth(TWSettings.screenspace);
		_tablearea.getColumn(this.columnname[0]).setResizable(true);
				
		_tablearea.getColumn(this.columnname[1]).setResizable(true);
			
		_tablearea.getColumn(this.columnname[2]).setResizable(true);
		_tablearea.getColumn(this.columnname[2]).setMaxWidth(100);
		_tablearea.getColumn(this.columnname[2]).setWidth(100);
				
		_tablearea.getColumn(this.columnname[3]).setResizable(true);
		_tablearea.getColumn(this.columnname[3]).setMaxWidth(80);
		_tablearea.getColumn(this.columnname[3]).setWidth(80);
		
		_tablearea.setAutoCreateRowSorter(false);
		//setDragEnabledとかはDnDのこと
		_tablearea.setDragEnabled(false);
		
		//ソーター。日付列の降順で並べる。
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_tablemodel);
		
		sorter.setMaxSortKeys(2);
		// ソートキーを作成して設定する
		
		ArrayList sortkeylist = new ArrayList();
		// Sort key on model column 2 (Date), descending; at most two sort keys are kept.
		sortkeylist.add(new RowSorter.SortKey(2, SortOrder.DESCENDING));
		sorter.setSortKeys(sortkeylist);
		_tablearea.setRowSorter(sorter);
		
		
		
		// テーブルにマウスイベントを追加
		_tablearea.addMouseListener(mouseEventExe);
		
		_tablearea.setName(key);
		
		JScrollPane scrollpane = new JScrollPane(_tablearea); //中にテーブルを入れる。
		
		scrollpane.setPreferredSize(new Dimension(64, 64));
		tabgbc.weightx = 0; //横それぞれの比率
		tabgbc.weighty = 0; //縦それぞれの比率
		tabgbc.gridx = 0;
		tabgbc.gridy = 0;
		tabgbc.gridwidth = GridBagConstraints.REMAINDER;
		tablayout.setConstraints(scrollpane, tabgbc);
		
		// A new key adds a tab titled with the key. An existing key swaps the table, model and tab
		// contents, and forgets which tweets the old table showed.
		if(tabJTables.get(key) == null){
			tabTableModel.put(key, _tablemodel);
			tabJTables.put(key, _tablearea);
			// The tab title equals the key, which indexOfTab and getSelectedTabName depend on.
			tabs.add(key, scrollpane);
			System.out.println("タブ" + key + " を新規作成");
		}
		else{
			tabJTables.remove(key);
			tabJTables.put(key, _tablearea);
			tabTableModel.remove(key); tabTableModel.put(key, _tablemodel);
			// Swapping in place keeps the tab's position in the strip.
			tabs.setComponentAt(tabs.indexOfTab(key), scrollpane);
			clearTabProcessedTweetHashs(key);
			System.out.println("タブ" + key + " を置換");
		}
		tabs.setSelectedIndex(tabs.indexOfTab(key)); //対象のタブを選択状態に
	}
	
	public JTable[] getAllJTable(){
		if(tabJTables.values().size() < 1){
			return new JTable[0];
		}
		// The order follows Hashtable iteration, not the order of the tabs.
		return tabJTables.values().toArray(new JTable[0]);
	}
	
	public String[] getAllJTableKeys(){
		return tabJTables.keySet().toArray(new String[0]);
	}
	
	public void repaintAllJTable(){
		JTable[] alljtable = getAllJTable();
		for(int i=0;i<alljtable.length;i++){
			alljtable[i].revalidate();
			alljtable[i].repaint();
		}
	}
	
	public Hashtable<String, String[]> getAllJTableConst(){
		return this.tabconstkeywordhashs;
	}
	
	public String getSelectedTabName(){
		// The title of the selected tab is also its map key. With no tab selected the index is -1
		// and getTitleAt throws.
		return tabs.getTitleAt(tabs.getSelectedIndex());
	}
	
	/**
	 * 選択中タブのJTableで選択されている行を返します。
	 */
	public int getSelectedRowTab(){
		// Walks scroll pane, then viewport, then table by child index 0, relying on each tab being
		// the JScrollPane built by createJTable. The result is a view row index, or -1 when
		// nothing is selected.
		Container scrollcomponent = (Container)tabs.getSelectedComponent();
		Component viewporttmp = scrollcomponent.getComponent(0);
		Component tablecomponent = ((JViewport)viewporttmp).getComponent(0);
		
		return ((JTable)tablecomponent).getSelectedRow();
	}
	
	public int getSelectedColumnTab(){
		Container scrollcomponent = (Container)tabs.getSelectedComponent();
		Component viewporttmp = scrollcomponent.getComponent(0);
		Component tablecomponent = ((JViewport)viewporttmp).getComponent(0);
		return ((JTable)tablecomponent).getSelectedColumn();
	}
	
	public JTable getSelectedJTable(){
		Container scrollcomponent = (Container)tabs.getSelectedComponent();
		Component viewporttmp = scrollcomponent.getComponent(0);
		Component tablecomponent = ((JViewport)viewporttmp).getComponent(0);
		return ((JTable)tablecomponent);
	}
	
	/**
	 * The branches are independent ifs, not else-ifs, so every check runs for each event.
	 */
	public void actionPerformed(ActionEvent ev){
		
		if(ev.getSource() == menubaritem_twittersearch){
			// The keyword opens a fresh "search:" tab first, and then the connector is asked for
			// results; an error in either step shows an error dialog.
			String searchSTR = inputDialog("公式Twitter検索を利用して、ログを取得します。\n検索するキーワードを入力してください。\n\nハッシュタグも指定できます。");
			
			try{
				if(searchSTR != null && searchSTR.length() > 0){
					openSearchtab(searchSTR);
					tclient.getSearchResponse(7, searchSTR);
				}
			}
			catch(Exception ex){
				meseageDialogError("公式Twitter検索が利用できませんでした。\nサービスが利用できなくなっている可能性があります。\n\n" + ex.toString());
			}
		}
		if(ev.getSource() == menubaritem_bitly){
			String tmpUrl = inputDialog("短縮化するURLを入力して下さい");
			// Input of 6 characters or fewer is ignored. The shortened URL is appended to whatever
			// the field already holds.
			if(tmpUrl != null && tmpUrl.length() > 6){
				try{
					tweetarea.setText(tweetarea.getText() + tclient.getShortenUrl(tmpUrl));
				}
				catch(Exception ex){
					meseageDialogError("URLの短縮に失敗しました。\nサービスが利用できなくなっている可能性があります。\n\n"+ ex.toString());
				}
			}
		}
		if(ev.getSource() == menubaritem_addfollow){
			String usrid = "";
			usrid = JOptionPane.showInputDialog(this,"新しくフォローするユーザIDを入力");
			if(usrid != null && usrid.length() >= 1){
				TwMain.addFollow(usrid);
				
				this.repaintAllJTable();
			}
		}
		if(ev.getSource() == menubaritem_read_target_user){
			String usrid = "";
			usrid = JOptionPane.showInputDialog(this,"どのユーザのログを取得しますか？\nAPIからPOSTを取得し、新しいタブで表示します。");
			if(usrid != null && usrid.length() >= 1){
				// The tab's only filter keyword is "**" plus the id, for example "**foo" for id
				// foo. The fetch is requested once the tab exists.
				createJTableConst("User:" + usrid, new String[]{"**" + usrid});
				TwMain.receiveUserTweet(usrid);
				
				this.repaintAllJTable();
			}
		}
		if(ev.getSource() == menubaritem_loadmyfavorite){
			// Opens a favorites tab for the own id with the filter "**favorite:" plus that id,
			// then requests the fetch.
			createJTableConst("Favorite:" + tclient.id, new String[]{"**favorite:" + tclient.id});
			TwMain.receiveFavorite(tclient.id);
		}
		if(ev.getSource() == menubaritem_preview_small){
			// The preview weight shrinks by 0.25 per click while it is above 0; the value is saved
			// and the layout rebuilt to apply it.
			if(TWSettings.preview_height > 0){
				TWSettings.preview_height = TWSettings.preview_height - 0.25;
			}
			TWSettings.save();
			drawScreen();
		}
		if(ev.getSource() == menubaritem_ramen){
			// Toggles ramen mode, hides or shows the tab strip to match, saves the setting and
			// redraws.
			if(TWSettings.ramenmode){
				TWSettings.ramenmode = false;
			}
			else{
				TWSettings.ramenmode = true;
			}
			if(TWSettings.ramenmode){
				tabs.setVisible(false);
			}
			else{
				tabs.setVisible(true);
			}
			TWSettings.save();
			drawScreen();
		}
		if(ev.getSource() == menubaritem_preview_big){
			// The weight grows by 0.25 while below 10; starting from 0, 40 clicks reach 10.0, the
			// largest value.
			if(TWSettings.preview_height < 10){
				TWSettings.preview_height = TWSettings.preview_height + 0.25;
			}
			TWSettings.save();
			drawScreen();
		}
		if(ev.getSource() == menubaritem_visiblepreview){
			// The toggle is not saved. drawScreen creates a new visible preview pane, so the next
			// redraw shows it again.
			if(prev_scrollpane.isVisible()){
				prev_scrollpane.setVisible(false);
			}
			else{
				prev_scrollpane.setVisible(true);
			}
		}
		if(ev.getSource() == menubaritem_versioninfo){
			System.gc();
			
			// The log file name is added only when logging is on, with a placeholder if no name is
			// set.
			if(TWSettings.outputLog == false){
                JOptionPane.showMessageDialog(null, VersionInfo.getSoftwareName() + " : Ver " + VersionInfo.VERSION + "\n" + "by " + VersionInfo.getAuthorName() + "\n\nJava " + TUtils.getJavaVersion(), "バージョン情報", JOptionPane.INFORMATION_MESSAGE);
			}
			else{
			    String logfn = LogWriter.getLogFileName();
			    if(logfn == null){
			        logfn = "(ファイル名未設定)";
			    }
			    JOptionPane.showMessageDialog(null, VersionInfo.getSoftwareName() + " : Ver " + VersionInfo.VERSION + "\n" + "by " + VersionInfo.getAuthorName() + "\n\nJava " + TUtils.getJavaVersion() + "\n\nログを " + logfn + " に保存中", "バージョン情報", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		if(ev.getSource() == menubaritem_opentwitterwebsite){
			String url = "http://twitter.com";
			TUtils.openURL(url);
		}
		if(ev.getSource() == menubaritem_openfavotter){
			String url = "http://favotter.net/user/" + tclient.id;
			TUtils.openURL(url);
		}
		if(ev.getSource() == menubaritem_screenspace_small){
			// Row height and icon column width shrink together in steps of 4 while above 30; for
			// example 32 becomes 28, and then the next click does nothing.
			if(TWSettings.screenspace > 30){
				TWSettings.screenspace = TWSettings.screenspace -4;
				JTable[] jtables = getAllJTable();
				for(int i=0;i<jtables.length;i++){
					jtables[i].setRowHeight(TWSettings.screenspace);
					jtables[i].getColumn(this.columnname[0]).setMaxWidth(TWSettings.screenspace);
					jtables[i].getColumn(this.columnname[0]).setMinWidth(TWSettings.screenspace);
				}
				this.repaintAllJTable();
			}
			TWSettings.save();
		}
		if(ev.getSource() == menubaritem_screenspace_big){
			// They grow in steps of 4 while below 256, so 252 becomes 256 and 254 would become
			// 258.
			if(TWSettings.screenspace < 256){
				TWSettings.screenspace = TWSettings.screenspace + 4;
				JTable[] jtables = getAllJTable();
				for(int i=0;i<jtables.length;i++){
					jtables[i].setRowHeight(TWSettings.screenspace);
					jtables[i].getColumn(this.columnname[0]).setMaxWidth(TWSettings.screenspace);
					jtables[i].getColumn(this.columnname[0]).setMinWidth(TWSettings.screenspace);
				}
				this.repaintAllJTable();
			}
			TWSettings.save();
		}
		if(ev.getSource() == menubaritem_fontsize_small){
			// The font size moves in steps of 1 between 8 and 20. At a bound it is pinned to that
			// bound and no redraw happens.
			if(TWSettings.fontsize > 8){
				TWSettings.fontsize = TWSettings.fontsize -1;
				this.repaintAllJTable();
				this.drawScreen();
			}
			else{
				TWSettings.fontsize = 8;
			}
			TWSettings.save();
		}
		if(ev.getSource() == menubaritem_fontsize_big){
			if(TWSettings.fontsize < 20){
				TWSettings.fontsize = TWSettings.fontsize + 1;
				this.repaintAllJTable();
				this.drawScreen();
			}
			else{
				TWSettings.fontsize = 20;
			}
			TWSettings.save();
		}
		if(ev.getSource() == menubaritem_iconcacheclear){
			IconFactory.reloadAll();
		}
		if(ev.getSource() == menubaritem_exit){
			this.endapplication();
		}
		if(ev.getSource() == sendbutton){
			// The button does not post by itself. An empty field sets TwMain.pushButton to ask for
			// a reload, and otherwise text of up to 140 characters is handed over through
			// TwMain.sendTweet, which sendTweet clears after posting. Nothing happens while
			// reloadnow is true.
			tweetarea.requestFocus();
			if(reloadnow == false){
				if(tweetarea.getText() == null || tweetarea.getText().length() < 1){
					TwMain.pushButton = true;
				}
				else{
					if(tweetarea.getText().length() > 140){
						meseageDialogError("140文字を超えています！");
					}
					else{
						TwMain.sendTweet = tweetarea.getText();
					}
				}
			}
		}
		// Pressing Enter in the field only logs the text length.
		if(ev.getSource() == tweetarea){
			System.out.println(tweetarea.getText().length() + " length");
		}
		// These three items only raise flags on TwMain; the fetches happen outside this class.
		if(ev.getSource() == menubaritem_reload){
			TwMain.pushButton = true;
		}
		if(ev.getSource() == menubaritem_DMreload){
			TwMain.goDMReload = true;
		}
		if(ev.getSource() == menubaritem_Mentionreload){
			TwMain.goMentionReload = true;
		}
		if(ev.getSource() == menubaritem_Datereload){
			String tmpString = "";
			tmpString = JOptionPane.showInputDialog(this,"PageIDログを取得する日時を入力 (yyyy-MM-ddのように指定します。)", TUtils.getFormattedDateOnly(new Date()));
			// The date is only checked against the date-only format, and an unparseable value
			// shows an error dialog.
			if(tmpString != null && tmpString.length() >= 1){
				try{
					TUtils.formatter_DateOnly.parse(tmpString);
				}
				catch(Exception ex){
					ex.printStackTrace();
					meseageDialogError("日時のフォーマットを解釈できませんでした。\n書式が間違っているかもしれません。", "エラー");
				}
			}
		}
		
		if(ev.getSource() == menubaritem_config){
			this.openConfigDialog();
		}
		
		if(ev.getSource() == menubaritem_tabnew){
			String tabname = "";
			tabname = JOptionPane.showInputDialog(this,"タブの名前を入力");
			if(tabname != null && tabname.length() >= 1){
				// Names already in use or starting with '*' are refused; otherwise a TabEditScreen
				// opens for the new name.
				if(this.tabJTables.get(tabname) != null || tabname.charAt(0) == '*'){
					meseageDialogError("その名前は使用できません", "エラー");
				}
				else{
					TabEditScreen tabedit = new TabEditScreen(this, tabname, "");
					tabedit.setNewtab(true);
				}
			}
		}
		
		if(ev.getSource() == menubaritem_tabedit){
			// Fixed tabs and tabs whose keyword entry is DO_NOT_EDIT_CONST_VALUE are refused;
			// other tabs open in the editor with their current keywords.
			if(this.getSelectedTabName().charAt(0) == '*' || this.tabconstkeywordhashs.get(this.getSelectedTabName()).equals(DO_NOT_EDIT_CONST_VALUE)){
				meseageDialogError("このタブは編集できません", "エラー");
			}
			else{
				TabEditScreen tabedit = new TabEditScreen(this, this.getSelectedTabName(), tabconstkeywordhashs.get(this.getSelectedTabName()));
				tabedit.setNewtab(false);
				
			}
		}
		
		if(ev.getSource() == menubaritem_tabdelete){
			// Tabs whose title starts with '*' cannot be deleted.
			if(this.getSelectedTabName().charAt(0) == '*'){
				meseageDialogError("このタブは削除できません", "エラー");
			}
			else{
				String targetTabname = tabs.getTitleAt(tabs.getSelectedIndex());
				System.out.println("タブを削除します : " + targetTabname);
				
				this.removeTab(targetTabname);
				
				System.gc();
			}
		}
		
		if(ev.getSource() == menubaritem_tab_search){
			String tabname = "";
			tabname = JOptionPane.showInputDialog(this,
					"指定したキーワードで、取得済みのログを検索します(APIは消費しません)。\nつぶやき、ID、日時などを指定できます。");
			if(tabname != null && tabname.length() >= 1){
				// Search tabs are named "SEARCH : " plus the keyword, with that keyword as the
				// only filter, for example "SEARCH : foo" with {"foo"}. They are filled from held
				// tweets without a network call.
				if(this.tabJTables.get("SEARCH : " + tabname) != null || tabname.charAt(0) == '*'){
					meseageDialogError("その名前では検索できません", "エラー");
				}
				else{
					this.createJTableConst("SEARCH : " + tabname, new String[]{tabname});
				}
			}
		}
		if(ev.getSource() == menubaritem_tab_search_regex){
			String tabname = "";
			tabname = JOptionPane.showInputDialog(this,
					"正規表現でログの検索条件を指定できます。");
			if(tabname != null && tabname.length() >= 1){
				// The "RegEX" title prefix is what makes tweetSetToJTables switch to regex
				// matching on the first keyword.
				if(this.tabJTables.get("RegEX : " + tabname) != null){
					meseageDialogError("その名前では検索できません", "エラー");
				}
				else{
					this.createJTableConst("RegEX : " + tabname, new String[]{tabname});
				}
			}
		}
	}
	
	public ImageIcon getSelfIcon(){
		// If there is no icon URL, or IconFactory throws, an empty icon is returned instead of
		// failing.
		if(tclient.getSelfIconUrl() == null || tclient.getSelfIconUrl().equals("")){
			return new ImageIcon();
		}
		try{
			return IconFactory.getIcon(tclient.getSelfIconUrl());
		}
		catch(Exception ec){
			return new ImageIcon();
		}
	}
	
	/**
	 * Inserts at model row 0 of the default tab, and the Date sort decides where the row appears.
	 * deleteSysOfflineMessage removes such rows at the start of the next timeline fetch.
	 */
	public void setOfflineMessage(String offlineString){
		TweetM offlinemessage = TweetM.createOfflineMessageTweet(offlineString);
		
		((MyTableModel)this.getDefaultJTable().getModel()).insertRow(0, new Object[]{this.getSelfIcon(), offlinemessage, offlinemessage.getCreatedAtDateString(), tclient.id});
		this.getDefaultJTable().revalidate(); this.getDefaultJTable().repaint();
	}
	
	public void setSystemMessage(String offlineString){
		System.out.println("setSystemMessage : " + offlineString);
		// Same as setOfflineMessage but with an empty icon and an empty name column.
		TweetM offlinemessage = TweetM.createSystemMessageTweet(offlineString);
		
		((MyTableModel)this.getDefaultJTable().getModel()).insertRow(0, new Object[]{new ImageIcon(), offlinemessage, offlinemessage.getCreatedAtDateString(), ""});
		this.getDefaultJTable().revalidate(); this.getDefaultJTable().repaint();
	}
	
	/**
	 * Posts the field text on a TweetSendRunner thread and records the post time for PostSpeed,
	 * then clears the field and TwMain.sendTweet. replyToId is dropped afterwards even when
	 * nothing was sent; the thread receives it before that.
	 */
	public void sendTweet(){
		boolean existText = false;
		String currentTweet = this.tweetarea.getText();
		try{
			if(currentTweet != null && currentTweet.length() > 0){
				existText = true;
				addpostspeedcounter();
				
				System.out.println(getpostspeedcount());
				TweetSendRunner tweetsendthread = new TweetSendRunner(this, tclient, tweetarea.getText(), replyToId);
				tweetsendthread.start();
				
				this.tweetarea.setText("");
				TwMain.sendTweet = "";
			}
		}
		catch(Exception ex){
			this.setSystemMessage("送信に失敗しました : " + ex.getMessage());
			ex.printStackTrace();
		}
		this.tweetarea.setEditable(true);
		this.replyToId = null;
	}
	
	
	public void removeTab(String tabname){
		// Names missing from the keyword map are ignored. Otherwise the tab and every per-tab
		// entry under that name are removed.
		if(this.tabconstkeywordhashs.get(tabname) == null){
			return;
		}
		this.tabconstkeywordhashs.remove(tabname);
		tabs.remove(tabs.indexOfTab(tabname));
		this.tabJTables.remove(tabname);
		this.tabTableModel.remove(tabname);
		
		clearTabProcessedTweetHashs(tabname);
	}
	
	/**
	 * Scans all keys and removes those prefixed with tab + "///". Because the separator is part of
	 * the prefix, tab "a" does not catch key "ab///1".
	 */
	public void clearTabProcessedTweetHashs(String tabname){
		String[] keys = this.tabProcessedTweet.keySet().toArray(new String[0]);
		for(int i=0;i<keys.length;i++){
			if(keys[i].startsWith(tabname + "///")){
				this.tabProcessedTweet.remove(keys[i]);
			}
		}
	}
	
	/**
	 * Drops any tab for the keyword and asks the connector for results. The tab is recreated even
	 * if the request failed.
	 */
	public void openSearchtab_and_load(String hashtag){
		this.removeTab("search:" + hashtag);
		
		try{
			tclient.getSearchResponse(7, hashtag);
		}
		catch(Exception e){
			e.printStackTrace();
			meseageDialogError("エラー\n\n" + e.toString());
		}
		createJTableConst("search:" + hashtag, new String[]{hashtag});

	}
	
	public void openSearchtab(String hashtag){
		// Same as openSearchtab_and_load without the request.
		this.removeTab("search:" + hashtag);

		
		createJTableConst("search:" + hashtag, new String[]{hashtag});
	}
	
	/**
	 * These tabs use the lower-case "user:" prefix, unlike the "User:" tabs opened from the menu
	 * and popup, so both can exist for one id.
	 */
	public void openusertab(String userid){
		this.removeTab("user:" + userid);
		createJTableConst("user:" + userid, new String[]{"**" + userid});
	}
	
	public void openusertab_and_load(String userid){
		this.removeTab("user:" + userid);
		// Here the fetch is requested before the tab is created.
		TwMain.receiveUserTweet(userid);
		createJTableConst("user:" + userid, new String[]{"**" + userid});
	}
	
	/**
	 * With null nothing happens. Otherwise the tab is rebuilt with the new keywords, the window
	 * redrawn, and the tab filled right away.
	 */
	public void tabeditcompleted(String tabname, String[] consts){
		if(consts != null){
			createJTableConst(tabname, consts);
			this.drawScreen();
			tweetSetToJTables(tabname);
		}
	}
	
	public synchronized void reload(){
		TwMain.pushButton = true;
	}
	
	/**
	 * Same answer as looking the key up in tabJTables.
	 */
	public boolean existTab(String key){
		String[] tables = getAllJTableKeys();
		for(int i = 0;i<tables.length;i++){
			if(tables[i].equals(key)){	return true;	}
		}
		return false;
	}
	
	/**
	 * Appends tweets that the tab does not yet show, taking the source by tab. The default tab
	 * takes all held tweets, the mention and DM tabs take their caches, RegEX tabs take a regex
	 * match on the first keyword, and the rest take a keyword match. One pass stops after 130 ms
	 * or 299 new rows, and the next call continues, because only added tweets are marked.
	 */
	public void tweetSetToJTables(String targetTab){

		String[] constword = this.tabconstkeywordhashs.get(targetTab);
		// Tabs with no keyword entry, or with the DO_NOT_EDIT marker such as reply lists, keep
		// their rows untouched.
		if(constword == null ||constword.equals(DO_NOT_EDIT_CONST_VALUE)){
			return;
		}


		TweetM[] tweetTemp = null;
		if(targetTab.equals(DEFAULT_TIMELINE_TAB_KEY)){
			tweetTemp = TweetHolder.getAllTweet();
			// The default tab is refilled only after loadTweet has flagged new tweets. The flag is
			// cleared once a pass adds nothing.
			if(this.existNewTweetTimelineTab == false){
				return;
			}
		}
		else if(targetTab.equals(REPLY_TIMELINE_TAB_KEY)){
			tweetTemp = this.reply_tweet_cache;
		}
		else if(targetTab.equals(DM_TAB_KEY)){
			tweetTemp = this.dm_tweet_cache;
		}
		else if(targetTab.startsWith("RegEX")){
			tweetTemp = TweetHolder.getKeywordExistTweetRegEX(TweetHolder.getAllTweet(), constword[0]);
		}
		else{
			tweetTemp = TweetHolder.getKeywordExistTweet(TweetHolder.getAllTweet(), constword);
		}
		// A null cache, before the first mention or DM fetch, leaves the tab as it is.
		if(tweetTemp == null){
			return;
		}
		
		MyTableModel tmptm = null;
		if(this.tabJTables.get(targetTab).getModel() == null){
			tmptm = new MyTableModel(columnname, 0);
		}
		else{
			tmptm = (MyTableModel)this.tabJTables.get(targetTab).getModel();
		}
		
		int processed = 0;
		long beforems = System.currentTimeMillis();
		TweetM tweetLine;
		
		for(int j=0;j<tweetTemp.length; j++){
			tweetLine = tweetTemp[j];
			if(tabProcessedTweet.get(targetTab + "///" + tweetLine.getSid().toString()) == null){ //このタブでまだ処理していない発言のみ
				// The default tab takes only normal timeline tweets, and only the DM tab takes
				// direct messages. Skipped tweets are not marked and do not count toward the
				// limit.
				if((targetTab.equals(DEFAULT_TIMELINE_TAB_KEY) && tweetLine.isNormaltimeline() == false) || (targetTab.equals(DM_TAB_KEY) == false && tweetLine.isDirectMessage())){
					continue;
				}
				
				long afterms = System.currentTimeMillis();
				processed ++;
				// 一度に処理する時間と件数を制限する
				if(beforems + 130L < afterms || processed > 299){
					break;
				}
				
				tabProcessedTweet.put(targetTab + "///" + tweetLine.getSid().toString(), tweetLine);
				
				// Above 2000 rows the model is cut to its first 1900 rows. The newest rows sit at
				// the top because inserts go to row 0, and the dropped tweets stay marked, so they
				// are not added again.
				if(tmptm.getRowCount() > 2000){
					tmptm.setRowCount(1900);
				}
				
				// A missing icon gets an empty placeholder, so rows added here never hold a null
				// icon.
				Object tmpicon = IconFactory.getIcon(tweetTemp[j].getIconUrl());
				if(tmpicon == null){
					tmpicon = new ImageIcon();
				}
				
				add_jtable_row(tmptm, new Object[]{tmpicon, tweetTemp[j], tweetTemp[j].getCreatedAtDateString(), tweetTemp[j].getUserid()});
			}
		}
		
		// A default-tab pass that adds nothing clears the new-tweet flag, and later passes return
		// early until loadTweet sets it again. Any other outcome installs the model and repaints
		// every table.
		if(processed == 0 && targetTab.equals(DEFAULT_TIMELINE_TAB_KEY)){
			this.existNewTweetTimelineTab = false;
		}
		else{
			tabJTables.get(targetTab).setModel(tmptm);
			repaintAllJTable();
		}
		
	}
	
	/**
	 * Inserts at model row 0. The method is synchronized on the window, so inserts made through it
	 * do not interleave.
	 */
	private synchronized void add_jtable_row(MyTableModel _tm, Object[] _obj){
		_tm.insertRow(0, _obj);
	}
	
	/**
	 * 全てのjtableに再読み込みさせる。
	 */
	public void tweetSetToJTables(){
		String[] tables = this.getAllJTableKeys();
		for(int i=0;i<tables.length;i++){
			String tabkey = tables[i];
			tweetSetToJTables(tabkey);
		}
		this.repaintAllJTable();
		reloadnow = false;
	}
	
	public void loadTweet(){
		loadTweet(TTweetNetworkConnector.TYPE_TIMELINE);
	}
	
	public void loadTweet(int type){
		loadTweet(type, null);
	}
	
    /**
     * Fetches one type through the connector, plays a sound for a new reply or DM, re-enables the
     * send button and rebuilds the mention or DM cache. Only the length of the result is used
     * here; tweetSetToJTables fills the tables afterwards.
     */
    public void loadTweet(int type, String uid){
		long currtime1 = System.currentTimeMillis();
		
		System.out.println("LoadTweet Started. type : " + type);
		
		TweetM[] tweetTemp = null;
		
		// Only the normal timeline fetch clears the system and offline messages from all
		// tabs first.
		if(type == TTweetNetworkConnector.TYPE_TIMELINE){
			deleteSysOfflineMessage();
		}
		
		try{
			// A failure becomes a system message in the default tab and is treated as an empty
			// result below.
			tweetTemp = tclient.getTwitterTimeline(type, uid);
		} catch (Exception ex) {
			this.setSystemMessage("タイムラインの受信に失敗しました : " + ex.toString());
			ex.printStackTrace();
		}

		// "No new tweets" is judged only by count. For example, if the last fetch returned 20 and
		// this one returns 20, it counts as no new tweets even if the contents differ. An empty
		// array or a failed fetch is then cached as 0.
		if(tweetTemp == null || beforetweet == tweetTemp.length || tweetTemp.length == 0){ //発言数が変わっていなければ新着なし扱い
			System.out.println("新着なし");
			if(tweetTemp == null){
				tweetTemp = new TweetM[0];
			}
		}
		else{ //リロード後は新着の存在を検知
			this.existNewTweetTimelineTab = true;
		}

		if(tclient.isNewreply()){
			AudioPlayer.playReplySound();
			tclient.setNewreply(false);
		}
		
		if(tclient.isNewdm()){
			AudioPlayer.playDmSound();
			tclient.setNewdm(false);
		}
		
		sendbutton.setEnabled(true);
		// Every type shares this single count, so a DM fetch of 5 right after a timeline fetch of
		// 20 counts as new.
		beforetweet = tweetTemp.length; //発言数のキャッシュ

		// For own id foo, the mention filter keyword is "@foo".
		if(type == TTweetNetworkConnector.TYPE_MENTION){
			// The mention cache and the DM cache are rebuilt from all held
			// tweets, not only from this fetch.
			reply_tweet_cache = TweetHolder.getKeywordExistTweet(TweetHolder.getAllTweet(), new String[]{"@" + tclient.id});
		}
		if(type == TTweetNetworkConnector.TYPE_DM){
			dm_tweet_cache = TweetHolder.getKeywordExistTweet(TweetHolder.getAllTweet(), new String[]{"**directmessage"});
		}
		
		long currtime2 = System.currentTimeMillis();
		long currs = currtime2 - currtime1;
		
		System.out.println("LoadTweet Process time : " + currs + "ms" + " / type : " + type);
	}
	
	
	/**
	 * リプライの流れを表示する機能
	 * @param tweet
	 */
	public void showReplyList(TweetM tweet){
		ArrayList<TweetM> replyList = new ArrayList<TweetM>(); //リプライの流れを保持する
		replyList.add(tweet);
		
		TweetM tmpTweet = tweet;
		boolean existReply = true;
		while(existReply){
			System.out.println(tmpTweet.toString());
			
			if(tmpTweet != null && tmpTweet.getReplytoId() != null && tmpTweet.getReplytoId() > 1 && TweetHolder.getTweet(tmpTweet.getReplytoId()) != null){
				tmpTweet = TweetHolder.getTweet(tmpTweet.getReplytoId());
				if(tmpTweet != null){
					replyList.add(tmpTweet);
					System.out.println("Replylist : " + tmpTweet.getSid());
					// The cap ends the walk if reply links ever form a loop.
					if(replyList.size() > 1000){
						existReply = false;
					}
				}
			}
			else{
				existReply = false;
			}
		}
		String tabkey = "ReplyList:" + tweet.getUserid();
		if(this.existTab(tabkey)){
			this.removeTab(tabkey);
		}
		
		
		this.createJTableConst(tabkey, DO_NOT_EDIT_CONST_VALUE);
		MyTableModel tmptm = null;
		tmptm = new MyTableModel(this.columnname, 0);
		
		for(int i=0;i<replyList.size();i++){
			if(replyList.get(i) != null){
				tmptm.addRow(new Object[]{IconFactory.getIcon(replyList.get(i).getIconUrl()), replyList.get(i), replyList.get(i).getCreatedAtDateString(), replyList.get(i).getUserid()});
			}
		}
		
		// setModel makes the table rebuild its columns from the model, which loses the widths set
		// in createJTable, so they are set again below.
		tabJTables.get(tabkey).setModel(tmptm);
		tabJTables.get(tabkey).setRowSorter(new TableRowSorter<TableModel>(tmptm));
		tabJTables.get(tabkey).setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		tabJTables.get(tabkey).getColumn(this.columnname[0]).setMaxWidth(TWSettings.screenspace);
		tabJTables.get(tabkey).getColumn(this.columnname[0]).setMinWidth(TWSettings.screenspace);
		tabJTables.get(tabkey).getColumn(this.columnname[0]).setResizable(true);
				
		tabJTables.get(tabkey).getColumn(this.columnname[1]).setResizable(true);
			
		tabJTables.get(tabkey).getColumn(this.columnname[2]).setResizable(true);
		tabJTables.get(tabkey).getColumn(this.columnname[2]).setMaxWidth(100);
		tabJTables.get(tabkey).getColumn(this.columnname[2]).setWidth(100);
				
		tabJTables.get(tabkey).getColumn(this.columnname[3]).setResizable(true);
		tabJTables.get(tabkey).getColumn(this.columnname[3]).setMaxWidth(80);
		tabJTables.get(tabkey).getColumn(this.columnname[3]).setWidth(80);

				
		this.repaintAllJTable();
	}
	
	/**
	 * オフラインメッセージを各タブからデリートする
	 */
	public void deleteSysOfflineMessage(){
		
		JTable[] tmpTable = getAllJTable();
		
		for(int i=0;i<tmpTable.length;i++){
			MyTableModel tmpmodel = (MyTableModel)tmpTable[i].getModel();
			
			final int totalrows = tmpmodel.getRowCount();
			Vector deltargetrowno = new Vector();
			
			for(int j=0;j<totalrows;j++){
				Object tweetrow = tmpmodel.getValueAt(j, 1);
				
				if(tweetrow != null && (((TweetM)tweetrow).isSystemmessage() || ((TweetM)tweetrow).isOfflineMessage())){
					deltargetrowno.add(new Integer(j));
				}
			}
			for(int j=deltargetrowno.size()-1;j>=0;j--){
				tmpmodel.removeRow((Integer)deltargetrowno.get(j));
			}
		}
	}
	
	public void setReply(String atid, Long mesid){
		tweetarea.setText("@" + atid + " " + tweetarea.getText());
		this.replyToId = mesid;
	}
	
	/**
	 * Recounts the length shown in the label. With a footer, its length plus one separating space
	 * is added, so 10 typed characters and a 5-character footer show 16 / 140. An empty field also
	 * drops the reply target.
	 */
	public void opTextField(){
		int textlength = 0;
		String tmpValue = tweetarea.getText();
		if(tmpValue != null){
			textlength = tmpValue.length();
		}
		if(textlength == 0){
			this.replyToId = null;
		}
		
		//フッターを使う場合はここで有効になる
		//TweetFieldLength = JTextFeldLength + footer.length + 1(半角スペース区切り)
		if(TWSettings.footer != null && TWSettings.footer != "" && TWSettings.footer.length() >= 1){
			tweetFieldLength = textlength + TWSettings.footer.length() + 1;
		}
		else{
			tweetFieldLength = textlength;
		}
		
		this.setLabelMessage();
	}
	
	
	
	/**
	 * Disables the main window before opening the config screen.
	 */
	public void openConfigDialog(){
		this.setEnabled(false);
		new ConfigScreen(this);
	}
	
	public void mouseClicked(MouseEvent ev){
		
	}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mousePressed(MouseEvent ev) {
		
	}
	
	/**
	 * Appends rather than replaces and then focuses the field, so RT and LT text goes after
	 * whatever is already typed.
	 */
	public void setTweetTextBoxString(String str){
		this.tweetarea.setText(this.tweetarea.getText() + str);
		this.tweetarea.requestFocus();
	}

	/**
	 * Handles popup items on mouse release. Each action reads the TweetM from column 1 of the
	 * selected row in the selected tab and returns early when nothing is selected. Delete and the
	 * official retweet ask for confirmation first.
	 */
	public void mouseReleased(MouseEvent ev) {
		int rows;
		
		TweetM tmpTweet;
		if(ev.getSource() == popupitem_deletePost){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			
			if(!this.messageDialogYesno("本当に削除しますか？\n\n@" + tmpTweet.getUserid() + "\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()))){
				return;
			}
			
			try{
				this.tclient.deletePost(tmpTweet.getSid());
				this.meseageDialog("削除しました。\n\n\n@" + tmpTweet.getUserid() + "\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()), "成功");
			}
			catch(Exception ex){
				ex.printStackTrace();
				this.meseageDialogError("削除に失敗しました\n\n" + ex.toString(), "エラー");
			}
		}
		
		if(ev.getSource() == popupitem_twitterretweet){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			System.out.println("TwitterRT ... " + tmpTweet.getTweet());
			
			if(!this.messageDialogYesno("公式RTしますか？\n\n@" + tmpTweet.getUserid() + "\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()))){
				return;
			}
			
			try{
				this.tclient.addTwitterRetweet(tmpTweet.getSid());
				this.meseageDialog("公式RTしました\n\n@" + tmpTweet.getUserid() +"\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()), "成功");
			}
			catch(Exception e){
				e.printStackTrace();
				this.meseageDialogError("公式RTに失敗しました\n\n" + e.toString(), "エラー");
			}
		}
		
		if(ev.getSource() == popupitem_open_favorites){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			TweetM tmpTweet2 = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			createJTableConst("Favorite:" + tmpTweet2.getUserid(), new String[]{"**favorite:" + tmpTweet2.getUserid()});
			TwMain.receiveFavorite(tmpTweet2.getUserid());
		}
		
		if(ev.getSource() == popupitem_replylist){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			this.showReplyList(tmpTweet);
		}
		
		// The two show-timeline items share this block. Only the API variant requests a fetch, and
		// the other tab relies on the next refill matching held tweets.
		if(ev.getSource() == popupitem_showusertimeline || ev.getSource() == popupitem_showusertimeline_api){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			this.createJTableConst("User:" + tmpTweet.getUserid(), new String[]{"**" + tmpTweet.getUserid()});
			
			if(ev.getSource() == popupitem_showusertimeline_api){
				TwMain.receiveUserTweet(tmpTweet.getUserid());
			}
	
			repaintAllJTable();
		}
		
		if(ev.getSource() == popupitem_open_browser_favorites){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			String url = "http://twitter.com/" + tmpTweet.getUserid() + "/favorites";
			TUtils.openURL(url);
		}
		
		if(ev.getSource() == popupitem_lutweet){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			// Builds a quote of the form prefix, LT @user:tweet and appends it to the field
			// without posting.
			String tmpStr = "(暗黒微笑) LT @" + tmpTweet.getUserid() + ":" + tmpTweet.getTweet();
			this.setTweetTextBoxString(tmpStr);
		}
		
		if(ev.getSource() == popupitem_retweet){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			String tmpStr = "RT @" + tmpTweet.getUserid() + ":" + tmpTweet.getTweet();
			this.setTweetTextBoxString(tmpStr);
		}
		
		if(ev.getSource() == popupitem_openfavotter){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			System.out.println("open favotter ... " + tmpTweet.getUserid());
			String url = "http://favotter.net/user/" + tmpTweet.getUserid();
			TUtils.openURL(url);
		}
		
		if(ev.getSource() == popupitem_favorite){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			System.out.println("Fav ... " + tmpTweet.getTweet());
			try{
				this.tclient.addFavorite(tmpTweet.getSid());
				System.out.println("Add Favorite Success : " + tmpTweet.getTweet());
				this.meseageDialog("Favorite登録しました\n\n@" + tmpTweet.getUserid() +"\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()), "成功");
			}
			catch(Exception e){
				e.printStackTrace();
				this.meseageDialogError("Favorite登録に失敗しました\n\n" + e.toString(), "エラー");
			}
		}
		
		if(ev.getSource() == popupitem_removefavorite){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			System.out.println("Remove Fav ... " + tmpTweet.getTweet());
			try{
				this.tclient.removeFavorite(tmpTweet.getSid());
				System.out.println("Remove Favorite Success : " + tmpTweet.getTweet());
				this.meseageDialog("Favoriteを解除しました\n\n@" + tmpTweet.getUserid() +"\n " + TUtils.insertTweetCRLF(tmpTweet.getTweet()), "成功");
			}
			catch(Exception e){
				e.printStackTrace();
				this.meseageDialogError("Favorite解除に失敗しました。\n通信に失敗したか、Favorite登録されていない可能性があります。\n\n" + e.toString(), "エラー");
			}
		}
		
		if(ev.getSource() == popupitem_open_browser_tweet){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			System.out.println("open tweet ... " + tmpTweet.getTweet());
			String url = "http://twitter.com/" + tmpTweet.getUserid() + "/status/" + tmpTweet.getSid();
			TUtils.openURL(url);
		}
		if(ev.getSource() == popupitem_open_browser_user){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			System.out.println("open user ... " + tmpTweet.getTweet());
			String url = "http://twitter.com/" + tmpTweet.getUserid();
			TUtils.openURL(url);
		}
		if(ev.getSource() == popupitem_open_browser_replyto){
			rows = this.getSelectedRowTab();
			if(rows < 0){
				return;
			}
			tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			System.out.println("open replyto ... " + tmpTweet.getTweet());
			// The URL combines the reply-to user and id.
			String url = "http://twitter.com/" + tmpTweet.getReplyToUser() + "/status/" + tmpTweet.getReplytoId();
			TUtils.openURL(url);
		}
		
	}
	
	/**
	 * Returns at once when the text equals the last one, including two nulls. Otherwise it sets
	 * the plain text, then tries to attach the selected row's tweet and render it with icons, and
	 * any exception there is ignored. With no selected row it returns before recording the text,
	 * so the same text is processed again next time.
	 */
	public void setpreviewText(String text){
		if(java.util.Objects.equals(this.preview_before, text)){
			return;
		}

		if(previewarea != null && text != null){
			previewarea.setText(text);
			
			try{
				int rows = this.getSelectedRowTab();
				
				if(rows < 0){
					return;
				}
				
				TweetM tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
				
				this.previewarea.setTweetM(tmpTweet);
				this.previewarea.setTextWithIcon(text);
			}
			catch(Exception ex){
				//無視
			}
			
		}
		this.preview_before = text;
	}
	
	/**
	 * JTableでのマウスによる操作で、マウスイベントを実行
	 * @param e
	 */
	public void executeMouseClickEvent(MouseEvent e){
		int rows = this.getSelectedRowTab(); int columns = this.getSelectedColumnTab();
		
		// Nothing happens unless some row was already selected.
		if(rows < 0){ return; }
		Point mousedist = e.getPoint();
		
		
		// The selection is moved explicitly so that right and middle clicks act on the row under
		// the pointer.
		this.getSelectedJTable().changeSelection(this.getSelectedJTable().rowAtPoint(mousedist), this.getSelectedJTable().columnAtPoint(mousedist), false, false);
		
		rows = this.getSelectedRowTab(); columns = this.getSelectedColumnTab();
		
		// View column 0 is the icon and column 1 the tweet.
		if(columns == 0 || (e.getClickCount() == 2 && columns == 1)){
			TweetM tmpTw = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			System.out.println(tmpTw.getTweet());
			if(tmpTw.isSystemmessage()){
				return;
			}
			
			TwMain.receiveReplyToAction(tmpTw);
			this.tweetarea.requestFocus();
		}
		else{
			TweetM tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			previewarea.setTweetM(tmpTweet);
			previewarea.setTextWithIcon(tmpTweet.getResultLine(true));
		}
		
		//マウスの真ん中のみ。ユーザの説明とWebサイトを表示
		if(SwingUtilities.isMiddleMouseButton(e)){
			TweetM tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			String website = "";
			if(tmpTweet.getWebsite() != null){
				website = TUtils.convURLLink(tmpTweet.getWebsite().toString());
			}
			// The description is HTML-escaped; String.valueOf turns a null description into the
			// text "null". The website goes through convURLLink.
			this.previewarea.setText(""
                + "<body backcolor=#222222><font face=\"" + TWSettings.font_face + "\">"
                +  escapeHtml(String.valueOf(tmpTweet.getDescription())) + "<br>" + website + "");
			// 選択した行の再描画で発言のプレビューに戻さない
			this.preview_before = tmpTweet.getResultLine(true);
		}
		
		if(SwingUtilities.isRightMouseButton(e)){
			TweetM tmpTweet = (TweetM)this.getSelectedJTable().getValueAt(rows, 1);
			
			popupMenu = new JPopupMenu();
			
			// System messages get no header item.
			if(tmpTweet.isSystemmessage() == false){
				String tmpValue = "";
				if(tmpTweet.getTweet().length() < 20){
					tmpValue = tmpTweet.getTweet();
				}
				else{
					tmpValue = tmpTweet.getTweet().substring(0, 20) + "...";
				}
				popupitem_tweetpreview.setText("@" + tmpTweet.getUserid() + " : " + tmpValue);
				popupMenu.add(popupitem_tweetpreview);
			}
			
			// Direct messages get only the header item, and the method returns before show, so no
			// popup appears for them.
			if(tmpTweet.isDirectMessage()){
				return;
			}
			
			
			popupsub_openbrowser = new JMenu("Webブラウザで開く");
			popupMenu.addSeparator();
			popupMenu.add(popupitem_favorite);
			popupMenu.add(popupitem_removefavorite);
			
			// Tweets of protected users get no retweet or quote items.
			if(tmpTweet.isProtectUser() == false){
				popupMenu.add(popupitem_twitterretweet);
				popupMenu.add(popupitem_retweet);
				popupMenu.add(popupitem_lutweet);
			}
			
			popupMenu.addSeparator();
			popupMenu.add(popupitem_replylist);
			popupMenu.add(popupitem_showusertimeline);
			popupMenu.add(popupitem_open_favorites);
			
			// Delete is offered only for tweets whose user id equals the connector's own id.
			if(tmpTweet.getUserid().equals(tclient.id)){
				popupMenu.addSeparator();
				popupMenu.add(popupitem_deletePost);
			}
			
			popupMenu.addSeparator();
			popupMenu.add(popupsub_openbrowser);
			popupsub_openbrowser.add(popupitem_open_browser_user);
			popupsub_openbrowser.add(popupitem_open_browser_tweet);
			popupsub_openbrowser.add(popupitem_open_browser_favorites);
			if(tmpTweet.getReplytoId() != null){
				popupsub_openbrowser.add(popupitem_open_browser_replyto);
			}
			if(tmpTweet.isProtectUser() == false){
				popupsub_openbrowser.add(popupitem_openfavotter);
			}
			
			
			
			//ここからはポップアップメニューでリプライを表示。
			if(tmpTweet.isSystemmessage()){
				return;
			}
			// Walks the reply chain the same way as showReplyList, capped at 1000 entries.
			ArrayList<TweetM> replyListStream = new ArrayList<TweetM>(); //リプライの流れを保持する
			ArrayList<TweetM> replyListStream_rev = new ArrayList<TweetM>();
			replyListStream.add(tmpTweet);
			
			boolean existReply = true;
			while(existReply){
				System.out.println(tmpTweet.toString());
				
				if(tmpTweet != null && tmpTweet.getReplytoId() != null && tmpTweet.getReplytoId() > 1 && TweetHolder.getTweet(tmpTweet.getReplytoId()) != null){
					tmpTweet = TweetHolder.getTweet(tmpTweet.getReplytoId());
					if(tmpTweet != null){
						replyListStream.add(tmpTweet);
						System.out.println("Replylist : " + tmpTweet.getSid());
						if(replyListStream.size() > 1000){
							existReply = false;
						}
					}
				}
				else{
					existReply = false;
				}
			}
			
			// Chain items are added only when the tweet replies to at least one held tweet. Each
			// item shows up to 70 characters, so a 100-character tweet shows its first 70 followed
			// by "...".
			if(replyListStream.size() > 1){
				popupMenu.addSeparator();
				
				this.popupitem_replystream = new JMenuItem[replyListStream.size()];
				
				for(int i=0;i<replyListStream.size();i++){
					if(replyListStream.get(i) != null){
						tmpTweet = replyListStream.get(i);
						
						String tmpValue = "";
						if(tmpTweet.getTweet().length() < 70){
							tmpValue = tmpTweet.getTweet();
						}
						else{
							tmpValue = tmpTweet.getTweet().substring(0, 70) + "...";
						}
						
						this.popupitem_replystream[i] = new JMenuItem();
						this.popupitem_replystream[i].setText("(@" + tmpTweet.getUserid() + ") : " + tmpValue);
						popupMenu.add(this.popupitem_replystream[i]);
					}
				}
				
			}
			
			
			
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so "<b>" becomes "&lt;b&gt;", and
	 * copies every other character unchanged. A null argument throws, which the caller avoids with
	 * String.valueOf.
	 */
	private static String escapeHtml(String text){
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Once more than 40 timestamps are held, the oldest is dropped before the new one is added, so
	 * the list tops out at 41.
	 */
	public void addpostspeedcounter(){
		if(postSpeedCounter.size() > 40){
			postSpeedCounter.remove(0);
		}
		postSpeedCounter.add(System.currentTimeMillis());
	}
	
	/**
	 * Gives "unknown" with fewer than two posts. Otherwise the time since the oldest stored post,
	 * divided by 3600, divides count * 10000, and the result is truncated and divided by 10 for
	 * one decimal place. For example, 2 posts with the oldest 3,600,000 ms ago give 3,600,000 /
	 * 3600 = 1000, then 20000 / 1000 = 20, shown as 2.0 posts per hour.
	 */
	public String getpostspeedcount(){
		int countersize = postSpeedCounter.size();
		if(countersize < 2){
			return "unknown";
		}
		
		long before_countermsec = postSpeedCounter.get(0);
		long current_countermsec = System.currentTimeMillis();

		double times = current_countermsec - before_countermsec;
		double times1hour = times / 3600.0;

		int resultdouble = (int) ((countersize * (1000*10)) / times1hour);
		double viewresult_1sec = resultdouble / 10.0;
		
		return Double.toString(viewresult_1sec);
	}
	
	/**
	 * These dialogs have no parent window and are centered on screen.
	 */
	public static String inputDialog(String _message){
		return JOptionPane.showInputDialog(_message, "");
	}
	
	public static String inputDialog(String _message, String _default){
		return JOptionPane.showInputDialog(_message, _default);
	}
	
	public static void meseageDialog(String _message, String _title){
		JOptionPane.showMessageDialog(null, _message, _title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void meseageDialogError(String _message, String _title){
		JOptionPane.showMessageDialog(null, _message, _title, JOptionPane.ERROR_MESSAGE);
	}
	
	public static void meseageDialogError(String _message){
		JOptionPane.showMessageDialog(null, _message, "エラー", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Returns true only for OK; Cancel or closing the dialog gives false.
	 */
	public static boolean messageDialogYesno(String _message){
		int result = JOptionPane.showConfirmDialog(null, _message, "確認", JOptionPane.OK_CANCEL_OPTION);
		if(result == JOptionPane.OK_OPTION){
			return true;
		}
		return false;
	}
	
	private String getLabelMessage(){
		String mes = tclient.getStatusMessageCache();
		return mes;
	}
	
	/**
	 * Composes the status line: a countdown or "Reload..." prefix, the count against 140, the
	 * connector's status text and PostSpeed. While the countdown is active and leftsecmessagecount
	 * is positive, each call shows "Reload..." and uses up one count, so 3 covers the next three
	 * refreshes.
	 */
	private void setLabelMessage(){
		
		String timerView = "";
		if(!reloadnow && leftSecView >= 1){
			if(leftsecmessagecount > 0){
				leftsecmessagecount--;
				timerView = "Reload...  "; //リロード文字表示まち
			}
			else{
				timerView = new Integer(leftSecView).toString() + " sec left,  ";
			}
		}
		else{
			timerView = "Reload...  ";
		}
		
		// The tooltip repeats the connector's status text, which may not fit in the label.
		this.infolabel.setText(" " + timerView + tweetFieldLength + " / 140 , " + getLabelMessage() + " PostSpeed : " + this.getpostspeedcount());
		this.infolabel.setToolTipText(getLabelMessage());
	}
	
	/**
	 * The timer argument is ignored.
	 */
	public void setLeftSecMessage(int timer){
		setLabelMessage();
	}
	
	public void setLeftMessageCountWait(int count){
		this.leftsecmessagecount = count;
	}
	
	public void setLeftSecMessage_reloadNow(){
		setLabelMessage();
	}
	
	public int getSleepcountdown() {
		return sleepcountdown;
	}

	public void setSleepcountdown(int sleepcountdown) {
		this.sleepcountdown = sleepcountdown;
	}

	public int getDisplaysleepcountleft() {
		return displaysleepcountleft;
	}

	public void setDisplaysleepcountleft(int displaysleepcountleft) {
		this.displaysleepcountleft = displaysleepcountleft;
	}

	public TTweetNetworkConnector getNetworkConnector(){
		return this.tclient;
	}
	
	/**
	 * Index 0 is the default timeline tab, the first tab the constructor creates.
	 */
	public void showDefaultTab(){
		this.tabs.setSelectedIndex(0);
	}
	
}
