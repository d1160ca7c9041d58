/*
 * Shows two pager tabs: route files stored on the device, and a server tab that lists either three
 * account actions (login, password reset, register) or the user's server routes, depending on
 * login state. Local actions become numeric task ids that runTask executes after a 500 ms delay.
 * Server actions are ApiRequest objects with numeric request types, sent through one NetworkClient
 * and answered through the single requestCallback into dispatchResponse. dispatchResponse routes
 * each reply to a handler that updates serverRoutes and RallyUtil's static session state.
 * Finishing the activity sends a logout request first.
 */
package com.quavotro.rallycomputer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quavotro.lib.license.LicenseListener;
import com.quavotro.lib.license.LicenseManager;
import com.quavotro.lib.net.NetworkClient;
import com.quavotro.lib.net.ResponseListener;
import com.quavotro.rallycomputer.R;
import com.quavotro.rallycomputer.kml.Kml;
import com.quavotro.rallycomputer.server.ApiRequest;
import com.quavotro.rallycomputer.server.Response;
import com.quavotro.rallycomputer.server.Route;
import com.quavotro.rallycomputer.ui.osm.MapOsmActivity;
import com.quavotro.rallycomputer.localization.RallyUtil;
import com.quavotro.rallycomputer.localization.Translations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RoutesActivity extends SherlockFragmentActivity implements LicenseListener, Translations {
    private MenuItem changePasswordItem;
    /**
     * Set together by onServerRouteActionSelected from the five-element row array built by
     * toRowData, and read later by requestRouteDownload and handleFileResponse. They are static, so
     * every instance shares the last selected server route.
     */
    public static long routeId;
    public static String routeName;
    public static String routeFileName;
    public static long routeFileSize;
    public static int routePublic;
    /**
     * The license callbacks are empty, so trial ticks, expiry and license errors change nothing on
     * this screen.
     */
    @Override
	public void onTrialTick(long millisUntilFinished) {
	}
	@Override
	public void onExpired() {
	}
	@Override
	public void onError(int code, Object data) {
	}
	/**
	 * Page 0 is the local tab. updateMenuVisibility treats page 1 as the server tab.
	 */
	static final int PAGE_LOCAL_ROUTES = 0;
    boolean fileExists;
    private String selectedFile;
    private String pendingFileName;
    private AsyncTask<Void, Void, Void> pendingActionsTask;
    /**
     * currentPage starts at 0. selectedIndex is -1 until a server row is chosen. routesTotalCount
     * holds the total from the last routes reply.
     */
    int currentPage, selectedIndex = -1, routesTotalCount;
    /**
     * Static, and replaced by a new fragment on every onCreate.
     */
    private static CustomListFragment localPage;
    ServerCustomListFragment serverPage;
    ViewPager routesPager;
    DialogController ui;
    /**
     * dispatchResponse reads the reply stored here and returns at once while it is null.
     */
    Response lastResponse;
    NetworkClient requestSender;
    ResponseListener requestCallback;
	private LicenseManager resultHelper;
    private TabPagerAdapter pagerAdapter;
    /**
     * Local rows carry the file name as data. Server rows carry either nothing (the account rows)
     * or the Object[] from toRowData (logged-in route rows).
     */
    ArrayList<ListItem> localRoutes = new ArrayList<ListItem>();
    ArrayList<ListItem> serverRoutes = new ArrayList<ListItem>();
    private boolean passwordResetPending;
    private boolean dataInvalid;
    private boolean saveOnSuccess;
    private Handler handler = new Handler();
    /**
     * queueAction appends task ids here and schedules a delayed drain, so several actions can wait
     * for the same runnable.
     */
    ArrayList<Integer> pendingActions = new ArrayList<Integer>();
    private Menu optionsMenu;
    private MenuItem logoutItem;
    /**
     * Id of the last route appended from a routes reply. loadRoutes resets it to -1 before sending
     * it as the start id.
     */
    long lastRouteId = -1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ui must exist first, because the network client and LicenseManager below are built from
        // it or its activity.
        ui = new DialogController(this);
        requestSender = new NetworkClient(ui.getActivity());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectedFile = null;
        setTitle(localizedText(8));
		setContentView(R.layout.view_tabs);
		initRequestCallback();
        routesPager = (ViewPager) findViewById(R.id.pagerRoutes);
        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pagerTabRoutes);
		tabStrip.setTabIndicatorColorResource(R.color.black);
		tabStrip.setDrawFullUnderline(true);
		tabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, RallyUtil.textSize5);
		RouteItemMenuListener localListener = new RouteItemMenuListener(this);
		RouteListListener serverListener = new RouteListListener(this);
		int titleSize = RallyUtil.titleTextSize;
		int summarySize = RallyUtil.textSize5;
		// Screens whose short side is 700 or more use textSize5 for titles and textSize4 for
		// summaries.
		if (RallyUtil.screenShort >= 700) {
			titleSize = RallyUtil.textSize5;
			summarySize = RallyUtil.textSize4;
		}
		localPage = new CustomListFragment(localListener);
		localPage.setTextSizes(titleSize, summarySize);
		// The local page shows loading until loadLocalRoutes pushes its items.
		localPage.setLoading(true);
		serverPage = new ServerCustomListFragment(serverListener);
		serverPage.setTextSizes(titleSize, summarySize);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), localPage, serverPage);
        routesPager.setAdapter(pagerAdapter);
        routesPager.setOnPageChangeListener(new RoutePageChangeListener(this));
        // currentPage is 0 here, so this queues task 1 and the local list loads after the 500 ms
        // delay.
        selectPage(currentPage);
		resultHelper = new LicenseManager(ui);
		resultHelper.setListener(this);
    }

    static String localizedText(int resourceId) {
		return RallyUtil.getText(resourceId);
	}

	/**
	 * Page 0 queues a local reload. Any other page reloads the server list, or shows the account
	 * rows when logged out. The options menu is then invalidated so button visibility follows the
	 * page.
	 */
	void selectPage(int pageId) {
		switch (pageId) {
		case PAGE_LOCAL_ROUTES:
			queueAction(1);
			break;
		default:
			loadRoutes();
			break;
		}
		updateMenuVisibility(true);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// While logged out, the three account rows are rebuilt and pushed to the server page
		// again.
		if (!RallyUtil.isLoggedIn()) {
			loadAccountOptions();
			serverPage.setItems(serverRoutes);
		}
	}

	/**
	 * index is a server tab row index. Logged in, it opens the route menu. Logged out with a
	 * network, it runs the account action at that index (0 login, 1 reset, 2 register). Offline,
	 * only an error is shown.
	 */
	void onServerRouteSelected(int index) {
		if (RallyUtil.isLoggedIn()) {
			showServerRouteMenu(index);
		} else if (NetworkClient.isNetworkAvailable(ui.getActivity())) {
			runAccountAction(index);
		} else {
			ui.dismissProgressAndShowError();
		}
	}

	private void showServerRouteMenu(int index) {
		// Returns when the list is empty, so a tap before routes arrive does nothing.
		if (serverRoutes.isEmpty()) return;
		selectedIndex = index;
		Object[] item = (Object[]) serverRoutes.get(index).tag;
		ArrayList<ListItem> menuItems = new ArrayList<ListItem>();
		// Entries must stay in this order, because onServerRouteActionSelected switches on positions
		// 0 to 3: download, public toggle, share, delete. Each entry carries the same row array.
		menuItems.add(new ListItem(R.drawable.ic_menu_download, localizedText(87), null, item));
		// Index 4 is the public flag from toRowData. A value of 1 selects the lock icon and text
		// 155, otherwise unlock and 156.
		boolean isPublic = ((Integer) item[4]) == 1;
		menuItems.add(new ListItem(isPublic ? R.drawable.ic_menu_lock : R.drawable.ic_menu_unlock, RallyUtil.getText(isPublic ? 155 : 156), null, item));
		menuItems.add(new ListItem(R.drawable.ic_menu_share, localizedText(177), null, item));
		menuItems.add(new ListItem(R.drawable.ic_menu_delete, localizedText(15), null, item));
		showRouteDialog(ui.getActivity(), null, menuItems, null, null);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return buildOptionsMenu(menu);
	}

	private boolean buildOptionsMenu(Menu menu) {
		optionsMenu = menu;
		optionsMenu.clear();
		changePasswordItem = menu.add(0, R.id.item_change_password, 0, localizedText(196));
		changePasswordItem.setIcon(R.drawable.ic_menu_change_password);
		changePasswordItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		logoutItem = menu.add(0, R.id.item_logout, 1, localizedText(118));
		logoutItem.setIcon(R.drawable.ic_menu_logout);
		logoutItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Passes false because the menu is being built right now and needs no further rebuild.
		updateMenuVisibility(false);
        return true;
    }

	/**
	 * Row order must match runAccountAction's cases 0, 1 and 2.
	 */
	private void loadAccountOptions() {
		serverRoutes.clear();
		serverRoutes.add(new ListItem(R.drawable.ic_menu_login, localizedText(166)));
		serverRoutes.add(new ListItem(R.drawable.ic_menu_reset_password, localizedText(167)));
		serverRoutes.add(new ListItem(R.drawable.ic_menu_register, localizedText(168)));
    }

    private void runAccountAction(int selected) {
    	switch (selected) {
    	case 0:
			ui.showLoginDialog(requestCallback, 0, requestSender);
    		break;
    	case 1:
    		// passwordResetPending is set by a successful password change and cleared by a
    		// successful login. While it is set, a message replaces the reset dialog.
    		if (passwordResetPending) {
    			ui.showMessage(localizedText(149));
    		} else {
    			ui.showResetPasswordDialog(new PasswordResetListener(this));
    		}
    		break;
    	case 2:
    		ui.showSignUpDialog(requestCallback, 0, requestSender);
    		break;
    	}
    }

    private void initRequestCallback() {
        // Created only once, so every request in this activity reports to the same callback.
        if (requestCallback == null) {
            requestCallback = new RoutesResponseListener(this);
        }
    }

    void dispatchResponse(int reqType) {
    	if (lastResponse == null) { return; }
    	// The request id stored in the reply wins over the reqType argument unless it is
    	// Integer.MIN_VALUE. For example, dispatchResponse(204) with a reply for request 206 goes
    	// to handleFileResponse.
    	int requestId = lastResponse.getRequest();
    	if (requestId != Integer.MIN_VALUE) { reqType = requestId; }
    	// These failures drop the session token and refresh the current page
    	if (lastResponse.getResult() == 0 &&
    		(lastResponse.getErrorCode() == 0 ||
    		 lastResponse.getErrorCode() == 4)) {
    		// The session token is cleared and the page reloaded first. The switch below still
    		// runs, so the handler also sees the failed reply and shows its toast.
    		RallyUtil.userToken = null;
    		selectPage(currentPage);
    	}
    	switch (reqType) {
        case 201:
            handleLoginResponse(lastResponse);
        	break;
        case 202:
            handleRegisterResponse(lastResponse);
        	break;
        case 203:
            handlePasswordResetResponse(lastResponse);
        	break;
        case 204:
            handleRoutesResponse(lastResponse);
        	break;
        case 205:
            handleUploadResponse(lastResponse);
        	break;
        case 206:
        	handleFileResponse(lastResponse);
			break;
        case 207:
        	handleDeleteResponse(lastResponse);
			break;
        case 209:
    		// The logout reply clears the token whatever its result. Reloading the current page
    		// then shows the account rows on the server tab.
    		RallyUtil.userToken = null;
			selectPage(currentPage);
        	break;
        case 212:
        	handlePublicToggleResponse(lastResponse);
			break;
        case 213:
        	handlePasswordChangeResponse(lastResponse);
        	break;
    	}
    }

    private void handleLoginResponse(final Response response) {
    	if (response.getResult() == 1) {
			String key = response.getData();
    		// On success the reply data is the client key. If hasGoogleAccount rejects it,
    		// dataInvalid is set and nothing else is stored.
    		if (!RallyUtil.hasGoogleAccount(RoutesActivity.this, key)) {
    			dataInvalid = true;
				ui.showMessage(localizedText(188));
    		} else {
    			passwordResetPending = false;
				RallyUtil.userToken = response.getUuid();
				// The key is saved only when it is non-empty, differs from the current one and
				// dataInvalid is not set.
				if (!dataInvalid && !TextUtils.isEmpty(key) && !key.equals(RallyUtil.clientKey)) {
					RallyUtil.clientKey = key;
					RallyUtil.setSecurePref("kec", key, 2);
				}
                RallyUtil.userId = response.getUserId();
				// The old server list is emptied and set to loading before the reload, so stale
				// rows never show under the new session.
				serverRoutes.clear();
				serverPage.setItems(serverRoutes);
				serverPage.setLoading(true);
				selectPage(currentPage);
				if (!dataInvalid) {
					// The stored login values are written while rememberLogin is set and removed
					// otherwise.
					if (RallyUtil.rememberLogin) {
						RallyUtil.setSecurePref("klo", RallyUtil.loginName, 2);
						RallyUtil.setSecurePref("kp", RallyUtil.loginPassword, 2);
						RallyUtil.setPrefBoolean("kar", true);
					} else {
						RallyUtil.removePref("klo");
						RallyUtil.removePref("kp");
						RallyUtil.removePref("kar");
					}
				}
				switch (response.getType()) {
				case 0:
					// Types 0 and 1 record the seconds value and show a toast only the first time,
					// while selectedIndex is still -1. Type 0 formats it as time left, type 1 as
					// elapsed. Type 2 always overwrites it without a toast.
					if (RallyUtil.selectedIndex == -1) {
						RallyUtil.selectedIndex = response.getTrialSecondsLeft();
						ui.showToast(RallyUtil.formatTimeLeft(RallyUtil.selectedIndex, false));
					}
					break;
				case 1:
					if (RallyUtil.selectedIndex == -1) {
						RallyUtil.selectedIndex = response.getTrialSecondsLeft();
						ui.showToast(RallyUtil.formatElapsed(RallyUtil.selectedIndex, false));
					}
					break;
				case 2:
					RallyUtil.selectedIndex = response.getTrialSecondsLeft();
					break;
				}
				ui.resetAuthFields();
    		}
    	} else {
    		int code = response.getErrorCode();
    		// Codes 1, 2, 500 and 501 reopen the login dialog with a mapped error type. The error
    		// toast is shown for every failure.
    		switch (code) {
    		case 1:
    		case 2:
    		case 500:
    		case 501:
    			ui.showLoginDialog(requestCallback, mapErrorType(code), requestSender);
    			break;
    		}
    		ui.showToast(Response.getErrorMessage(response));
    	}
    }

    /**
     * Maps error codes to dialog error types: 2 or 501 give 1, 5 or 600 give 2, anything else
     * gives 0. For example, 500 maps to 0 and 501 to 1.
     */
    private static int mapErrorType(int errorCode) {
    	int errorType = 0;
    	switch (errorCode) {
    	case 2:
    	case 501:
    		errorType = 1;
			break;
		case 5:
		case 600:
			errorType = 2;
			break;
    	}
		return errorType;
	}

	private void handleRegisterResponse(final Response response) {
    	if (response.getResult() == 1) {
    		RallyUtil.userId = response.getUserId();
    		// The client key comes from what was typed into the dialog, and is kept only after the
    		// server accepted it.
    		RallyUtil.clientKey = ui.getSelectedAccount();
			RallyUtil.setSecurePref("kec", RallyUtil.clientKey, 2);
			ui.showMessage(localizedText(148) + localizedText(149));
    	} else {
    		// Codes 1, 2, 5, 600 and 601 reopen the register dialog. Code 11 shows message 163
    		// instead of the usual error toast.
    		int code = response.getErrorCode();
    		switch (code) {
    		case 1:
    		case 2:
    		case 5:
    		case 600:
    		case 601:
    			ui.showSignUpDialog(requestCallback, mapErrorType(code), requestSender);
				break;
    		}
    		if (code == 11) {
    			ui.showMessage(localizedText(163));
    		} else {
    			ui.showToast(Response.getErrorMessage(response));
    		}
    	}
    }

	private void handlePasswordResetResponse(final Response response) {
    	if (response.getResult() == 1) {
			passwordResetPending = true;
			ui.showMessage(localizedText(149));
    	} else {
    		ui.showToast(Response.getErrorMessage(response));
    	}
	}

	private void handlePasswordChangeResponse(final Response response) {
    	if (response.getResult() == 1) {
    		// The new password is taken from the dialog only after the server confirmed it. It is
    		// stored while rememberLogin is set and removed otherwise.
    		RallyUtil.loginPassword = ui.getAuthPassword();
    		ui.resetAuthFields();
    		if (RallyUtil.rememberLogin) {
    			RallyUtil.setSecurePref("kp", RallyUtil.loginPassword, 2);
    		} else {
    			RallyUtil.removePref("kp");
    			RallyUtil.removePref("kar");
    		}
			ui.showMessage(localizedText(197));
    	} else {
    		ui.showToast(Response.getErrorMessage(response));
    	}
	}

	private void handleRoutesResponse(final Response response) {
    	if (response.getResult() == 1) {
    		// A start id of -1 marks a fresh list, so old rows are cleared. Any other start id
    		// continues paging, so rows are appended and the loading indicator is turned off.
    		if (response.getStartRouteId() == -1) {
        		serverRoutes.clear();
    		} else {
    			serverPage.setLoading(false);
    		}
        	routesTotalCount = response.getRoutesTotalCount();
        	// A total of zero shows the empty toast, but the list is still pushed to the page
        	// below.
        	if (routesTotalCount > 0) {
            	final ArrayList<Route> routes = response.getRoutes();
            	if (!routes.isEmpty()) {
                	for (Route r: routes) {
                		ListItem item = new ListItem(r.isPublic() ?
                			R.drawable.ic_menu_public_route : R.drawable.ic_menu_private_route, r.getName());
                		item.summary = r.getTimeStr();
                		item.tag = toRowData(r);
                		serverRoutes.add(item);
                		// Left holding the id of the last row appended.
                		lastRouteId = r.getId();
                	}
            	}
        	} else {
        		ui.showToast(localizedText(137));
        	}
			serverPage.setItems(serverRoutes);
    	} else {
    		ui.showToast(Response.getErrorMessage(response));
    	}
    }
	
	private void handleUploadResponse(final Response response) {
    	if (response.getResult() == 1) {
    		if (saveOnSuccess) {
    			// Deletes the local file only when saveOnSuccess is set.
    			RallyUtil.deleteFileAt(ui.getActivity(), pendingFileName);
    		}
    		ui.showToast(localizedText(150));
    	} else {
    		ui.showToast(Response.getErrorMessage(response));
    	}
	}

	/**
	 * Row layout is 0 id, 1 name, 2 file name, 3 size, 4 public as 1 or 0.
	 * onServerRouteActionSelected casts index 0 and 3 to Long and 4 to Integer, so order and types
	 * must stay in step with it.
	 */
	private static Object[] toRowData(final Route r) {
		return new Object[] { r.getId(), r.getName(), r.getFileName(),
			r.getFileSize(), r.isPublic() ? 1 : 0 };
	}

    private void handleFileResponse(final Response response) {
        if (response.getResult() == 1) {
            final String fileData = response.getData();
			if (!TextUtils.isEmpty(fileData)) {
				// The reply carries the file name Base64-encoded. The file is saved only when the
				// decoded name equals routeFileName from the last onServerRouteActionSelected, so a
				// reply for another route is rejected with a toast.
				final byte[] decoded = Base64.decode(response.getFileName(), Base64.DEFAULT);
				final String fileName = new String(decoded);
				if (fileName != null && fileName.equals(routeFileName)) {
					saveRouteFile(routeFileName, fileData);
				} else {
	        		ui.showToast(localizedText(135) + " (" + localizedText(136) + ")");
				}
			} else {
        		ui.showToast(localizedText(135) + " (" + localizedText(137) + ")");
			}
        } else {
    		// The failure toast has the form text 135, then text 76 and the error code in
    		// brackets.
    		ui.showToast(localizedText(135) + " (" + localizedText(76) + " " + response.getErrorCode() + ")");
        }
    }

	private void handlePublicToggleResponse(final Response response) {
        if (response.getResult() == 1) {
			loadRoutes();
        } else {
    		ui.showToast(Response.getErrorMessage(response));
        }
	}

    private void handleDeleteResponse(final Response response) {
        if (response.getResult() == 1) {
			selectPage(currentPage);
        } else {
    		ui.showToast(Response.getErrorMessage(response));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case android.R.id.home:
	        // finish is overridden to send logout first.
	        finish();
	        break;
		case R.id.item_refresh:
			// On the local tab, refresh queues a local reload. On the server tab it reloads
			// routes, or opens the login dialog when logged out.
			if (routesPager.getCurrentItem() == PAGE_LOCAL_ROUTES) {
				queueAction(1);
			} else {
				if (RallyUtil.isLoggedIn()) {
					loadRoutes();
				} else {
					ui.showLoginDialog(requestCallback, 0, requestSender);
				}
			}
			break;
		case R.id.item_change_password:
			ui.showPasswordChangeDialog(requestCallback, 0, requestSender);
			break;
		case R.id.item_logout:
			logout();
			break;
    	}
        return super.onOptionsItemSelected(item);
    }

    public void logout() {
    	if (RallyUtil.isLoggedIn()) {
    		// Request 209 carries only the session token. Its reply is handled by case 209 in
    		// dispatchResponse.
    		ApiRequest request = new ApiRequest(ui.getActivity(), RallyUtil.websiteUrl, 209, new String[] { RallyUtil.userToken });
    		request.setCacheEnabled(true);
			requestSender.send(request, requestCallback);
    	}
    }

    public void loadRoutes() {
    	if (RallyUtil.isLoggedIn()) {
    		// The start id is reset to -1 so the list starts from the beginning. Arguments are
    		// sync hash, token, start id and a page size of 10.
    		lastRouteId = -1;
	        ApiRequest request = new ApiRequest(ui.getActivity(), RallyUtil.websiteUrl, 204,
	        	new String[] { String.valueOf(RallyUtil.userId), RallyUtil.userToken, String.valueOf(lastRouteId), "10" });
        	request.setCacheEnabled(true);
			requestSender.send(request, requestCallback);
    	} else {
			loadAccountOptions();
			serverPage.setItems(serverRoutes);
    	}
    }

    private void updateMenuVisibility(boolean forceInvalidate) {
		if (changePasswordItem != null) {
			// Both buttons show only on page 1 while logged in.
			changePasswordItem.setVisible(currentPage == 1 && RallyUtil.isLoggedIn());
		}
		if (logoutItem != null) {
			logoutItem.setVisible(currentPage ==1 && RallyUtil.isLoggedIn());
		}
		if (forceInvalidate) {
			// invalidateOptionsMenu exists only from Honeycomb on, so older versions skip the
			// forced refresh.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			invalidateOptionsMenu();
		}
	}

    /**
     * Actions are never run at once. Each call appends the id and posts a runnable 500 ms later on
     * the handler's thread.
     */
    void queueAction(int taskId) {
    	pendingActions.add(taskId);
    	drainPendingActions();
    }

    /**
     * Task ids: 1 reload local list, 2 delete selectedFile then reload, 3 open map, 4 read KML and
     * ask for a name, 5 copy the current KML route name into the selected local row, 6 upload. Any
     * Throwable is caught here and not reported further. For example, task 5 with selectedIndex -1
     * fails on get and is ignored.
     */
    final void runTask(int taskId) {
    	switch (taskId) {
    	case 1:
			try { loadLocalRoutes(); } catch (Throwable t) {}
    		break;
    	case 2:
    		try {
				deleteRouteFile();
				loadLocalRoutes();
			} catch (Throwable t) {}
    		break;
    	case 3:
			try { openRouteMap(); } catch (Throwable t) {}
    		break;
    	case 4:
			try { editRouteName(); } catch (Throwable t) {}
    		break;
    	case 5:
    		try {
				localRoutes.get(selectedIndex).title = RallyUtil.kmlDocument.getRouteName();
    		} catch (Throwable t) {}
    		break;
    	case 6:
			try { uploadRouteFile(); } catch (Throwable t) {}
    		break;
    	}
    }

	private void drainPendingActions() {
		handler.postDelayed(new PendingActionsRunnable(this), 500);
	}

	final void startPendingActionsTask() {
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
		// executor is chosen to let this task run alongside others.
		pendingActionsTask = new PendingActionsTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	pendingActionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
        	pendingActionsTask.execute();
        }
	}

	private void deleteRouteFile() {
		// Deletes the file named by selectedFile. Task 2 reloads the list right after.
		RallyUtil.deleteFileAt(ui.getActivity(), selectedFile);
	}

	private void loadLocalRoutes() {
		try {
			localRoutes.clear();
			ArrayList<String[]> storedRoutes = Kml.getRoutes(ui.getActivity());
			if (storedRoutes != null && !storedRoutes.isEmpty()) {
				for (String[] route: storedRoutes) {
					// Each stored route array gives title route[0], subtitle route[1] and data
					// route[2]. onLocalRouteActionSelected later reads that data as the selected
					// file name.
					localRoutes.add(new ListItem(R.drawable.ic_menu_route, route[0], route[1], route[2]));
				}
			}
	        localPage.setItems(localRoutes);
		} catch (Throwable t) {}
	}

    private void uploadRouteFile() {
		try {
            Kml kml = new Kml();
            kml.read(ui.getActivity(), selectedFile);
            RallyUtil.kmlDocument = kml;
            // Route time is in milliseconds and is sent in whole seconds. For example, 90500 ms
            // becomes 90.
            long duration = kml.getRouteTime() / 1000;
            // The read KML also becomes RallyUtil.kmlDocument. Request 205's reply goes to
            // handleUploadResponse.
            ApiRequest request = new ApiRequest(ui.getActivity(), RallyUtil.websiteUrl, 205,
                	new String[] { String.valueOf(RallyUtil.userId), RallyUtil.userToken, kml.getRouteName(), selectedFile, String.valueOf(duration) });
        	request.setCacheEnabled(true);
			requestSender.send(request, requestCallback);
		} catch (Throwable t) {
			ui.showMessage(localizedText(52));
		}
    }

    private void saveRouteFile(String fileName, String fileData) {
        try {
            boolean restoreBackup = false;
            // A .kmz download is stored unzipped as .kml. For example, trip.kmz becomes dir +
            // trip.kml holding the unzipped bytes.
            boolean targetIsKmz = fileName.endsWith("kmz");
            String dir = Kml.getDir();
        	String fullName = dir + fileName;
			if (targetIsKmz) {
    			fullName = RallyUtil.replaceExtension(fullName, "kml");
            }
			// Names that resolve outside the route directory are refused before anything is
			// renamed or written.
			if (!isInsideDir(dir, fullName)) {
				ui.showMessage(localizedText(55));
				return;
			}
			// The backup name is the full name with tmp appended directly, for example
			// trip.kmltmp.
			String tmpName = fullName + "tmp";
            boolean renamedExisting = false;
            boolean renamedTemp = false;
			// An existing file is moved aside so it can be restored if writing fails
			if (RallyUtil.fileExists(fullName)) {
				renamedExisting = RallyUtil.renameFile(fullName, tmpName);
				renamedTemp = renamedExisting;
			}
			try {
				// A reply that can't be decoded or unzipped fails here too, so the backup comes back.
				byte[] decoded = Base64.decode(fileData, Base64.DEFAULT);
				byte[] fileBytes = targetIsKmz ? RallyUtil.unzip(decoded) : decoded;
				RallyUtil.writeFile(ui.getActivity(), fullName, fileBytes);
	    		ui.showMessage(localizedText(138));
            } catch (Throwable t) {
				ui.showMessage(localizedText(55));
        		restoreBackup = renamedExisting;
            }
			// If the write failed, the backup is renamed back. If it succeeded, the backup is
			// deleted. With no earlier file, neither step runs.
			if (restoreBackup) {
    			RallyUtil.renameFile(tmpName, fullName);
            } else if (renamedTemp) {
    			RallyUtil.deleteFileAt(ui.getActivity(), tmpName);
            }
        } catch (Throwable t) {}
    }

    /**
     * Canonical paths resolve dot segments and links before comparing. The separator is appended
     * so a sibling such as routes2 does not match base routes. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String fullName) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(fullName).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The selected file is read into RallyUtil.kmlDocument before the map activity starts. Progress
     * shown by action 0 is dismissed whether reading succeeds or fails.
     */
    private void openRouteMap() {
    	try {
            final Kml kml = new Kml();
            kml.read(ui.getActivity(), selectedFile);
            RallyUtil.kmlDocument = kml;
            final Intent mapIntent = new Intent(ui.getActivity(), MapOsmActivity.class);
            ui.getActivity().startActivity(mapIntent);
		} catch (Throwable t) {
    		ui.showMessage(localizedText(52));
		}
		ui.dismissProgress();
	}

	private void editRouteName() {
    	try {
			final Kml kml = new Kml();
			kml.read(ui.getActivity(), selectedFile);
			RallyUtil.kmlDocument = kml;
    		// Progress is dismissed before the rename dialog opens. The dialog is prefilled with
    		// the route name, and the callback gets that same name.
    		ui.dismissProgress();
            String currentName = RallyUtil.kmlDocument.getRouteName();
			ui.showNameInput(RallyUtil.kmlDocument.getRouteName(), new RouteNameCallback(this, currentName));
		} catch (Throwable t) {
    		ui.showMessage(localizedText(52));
		}
	}

	/**
	 * The body is text 84, two line breaks, then the route link, wrapped in html and body tags.
	 */
	private static String buildRouteHtml(long id) {
        final StringBuffer html = new StringBuffer();
        html.append("<html>");
        html.append("<body>");
        final String url = buildRouteUrl(id);
        html.append(localizedText(84)).append("<br><br>");
        html.append(url);
        html.append("</body>").append("</html>");
        return html.toString();
    }

    private static String buildRouteUrl(long id) {
        final StringBuffer url = new StringBuffer();
        // The query is the text route_id= plus the id, made URL-safe by urlSafeBase64. For
        // example, id 42 encodes route_id=42, which is appended after route?q= to the website URL.
        final String encoded = RallyUtil.urlSafeBase64("route_id=" + id);
        url.append(RallyUtil.websiteUrl).append("route?q=").append(encoded);
        return url.toString();
    }

    final void showRouteDialog(final Activity ctx, final String title, final ArrayList<ListItem> customItems, final String[] buttonNames, final Callback callback) {
    	final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
    	alertDialog.setCancelable(true);
    	// The title is set only when it is non-empty.
    	if (!TextUtils.isEmpty(title)) {
    		alertDialog.setTitle(title);
    	}
		addDialogButtons(alertDialog, buttonNames, callback);
		final CustomListView customListView = new CustomListView(ctx, customItems);
        customListView.postInvalidate();
		alertDialog.setView(customListView);
		// The click listener is given the created dialog, so the dialog must exist before the
		// listener is attached.
		final Dialog dialog = alertDialog.create();
		customListView.setOnItemClickListener(new RouteOptionsClickListener(this, customItems, dialog));
		dialog.show();
	}

	void onLocalRouteActionSelected(ArrayList<ListItem> customItems, int selected) {
		// Local row data is the file name, kept in selectedFile for the queued tasks.
		selectedFile = (String) customItems.get(selected).tag;
		switch (selected) {
		case 0:
			// Progress is shown here and dismissed by openRouteMap when task 3 runs.
			ui.showWaitDialog();
			queueAction(3);
			break;
		case 1:
			queueAction(4);
			break;
		case 2:
			if (NetworkClient.isNetworkAvailable(ui.getActivity())) {
				if (RallyUtil.isLoggedIn()) {
					queueAction(6);
				} else {
					ui.showLoginDialog(requestCallback, 0, requestSender);
				}
			} else {
				ui.dismissProgressAndShowError();
			}
			break;
		case 3:
			ui.showButtonDialog(localizedText(27), localizedText(51), new String[] { localizedText(29), localizedText(30) }, new LocalRouteDeleteListener(this));
			break;
		}
	}

	final boolean onServerRouteActionSelected(ArrayList<ListItem> items, int selected) {
		Object[] item = (Object[]) items.get(selected).tag;
		// The whole row is copied into the static route fields before the switch, so download,
		// toggle, share and delete listeners all see this route.
		routeId = (Long) item[0];
		routeName = (String) item[1];
		routeFileName = (String) item[2];
		routeFileSize = (Long) item[3];
		routePublic = (Integer) item[4];
		switch (selected) {
		case 0:
			// Uses the same kmz-to-kml mapping as saveRouteFile. A download is requested only when
			// no local copy exists, otherwise fileExists is set.
			String fullName = Kml.getDir() + routeFileName;
			// Download the route only when it is not stored locally yet
			if (!RallyUtil.fileExists(fullName.endsWith("kmz")
					? RallyUtil.replaceExtension(fullName, "kml") : fullName)) {
				requestRouteDownload();
				break;
			}
			fileExists = true;
			break;
		case 1:
			int resId = routePublic == 1 ? 169 : 170;
			ui.showOptionsDialog(RallyUtil.getText(resId), new String[] { localizedText(29), localizedText(30) }, new RouteToggleListener(this));
			break;
		case 2:
			// Only public routes can be shared. Private ones show a toast and return false.
			if (routePublic != 1) {
				ui.showToast(localizedText(189) + localizedText(190));
				return false;
			}
			String msg = buildRouteHtml(routeId);
			String subject = routeName;
			if (TextUtils.isEmpty(subject)) {
				subject = localizedText(91);
			}
			RallyUtil.sendEmailOnUiThread(RoutesActivity.this, null, subject, msg, null);
			break;
		case 3:
			ui.showButtonDialog(localizedText(27), localizedText(51), new String[] { localizedText(29), localizedText(30) }, new RouteDeleteListener(this));
			break;
		}
		return true;
	}

	final void requestRouteDownload() {
		// Request 206 is sent without a progress indicator. Its reply goes to handleFileResponse.
		ApiRequest request = new ApiRequest(RoutesActivity.this,
				RallyUtil.websiteUrl, 206,
				new String[] { RallyUtil.userToken, String.valueOf(routeId) });
		requestSender.send(request, requestCallback);
	}

	private static void addDialogButtons(final AlertDialog.Builder builder, final String[] labels, final Callback callback) {
		// With no labels, a single neutral button dismisses the dialog. One, two or three labels
		// add neutral, positive/negative or all three buttons. Any other count adds no buttons.
		if (labels == null) {
			builder.setNeutralButton(localizedText(31), new DialogDismissListener());
			return;
		}
		switch (labels.length) {
		case 1:
			builder.setNeutralButton(labels[0], new DialogNeutralListener(callback));
			break;
		case 2:
			builder.setPositiveButton(labels[0], new DialogOkListener(callback));
			builder.setNegativeButton(labels[1], new DialogCancelListener(callback));
			break;
		case 3:
			builder.setPositiveButton(labels[0], new DialogListListener(callback));
			builder.setNeutralButton(labels[1], new DialogItemListener(callback));
			builder.setNegativeButton(labels[2], new DialogChoiceListener(callback));
			break;
		}
	}

	@Override
	public void finish() {
		// A logged-in user is logged out by a request sent before the activity closes. Its reply
		// still arrives through requestCallback.
		logout();
		super.finish();
	}

	@Override
    protected void onDestroy() {
    	// The dialog controller is released before the superclass tears down the activity.
    	ui.dismissDialogs();
        super.onDestroy();
    }
}
