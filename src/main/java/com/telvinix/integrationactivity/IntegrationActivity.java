/*
 * Runs a game activity that forwards every lifecycle, intent, activity-result and back-key event
 * to a TelvinixTools instance and, while the download step is enabled, to the static
 * ResourcesManager. Init drives startup in a fixed order: tools setup, cloud-save registration,
 * then reading game.xml from the external files directory for a "download" element. If downloading
 * is enabled, a finished download triggers a cloud load; otherwise the cloud load starts directly.
 * A successful cloud load calls startGame, which runs the base class Init. On KitKat and later,
 * fullscreen immersive flags are reapplied five seconds after start, resume, focus changes and
 * system UI changes.
 */
package com.telvinix.integrationactivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telvinix.PostCallback;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.resourcesmanager.ResourcesManager;
import com.telvinix.sf.MainActivity;
import com.telvinix.tools.CloudCallback;
import com.telvinix.tools.IGameActivity;
import com.telvinix.tools.TelvinixTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IntegrationActivity extends MainActivity implements  PostCallback, IGameActivity {
	
	/**
	 * Delay in milliseconds before fullscreen flags are reapplied; 5000 gives the user five
	 * seconds with the system bars shown.
	 */
	private static final int VISIBILITY_CHANGE_TIMEOUT = 5000;
	
	private final String GAME_XML = "game.xml";
	
	private static final int CURRENT_API_VERSION = android.os.Build.VERSION.SDK_INT;

	private TelvinixTools mTools = new TelvinixTools(this);
	
	/**
	 * Starts true, so events are forwarded to ResourcesManager until game.xml turns downloading
	 * off.
	 */
	private boolean mUseResourceManager = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTools.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mTools.onStart();
		
		// The immersive-sticky flags exist only from API 19 (KitKat), so older devices skip
		// fullscreen handling.
		if (CURRENT_API_VERSION >= Build.VERSION_CODES.KITKAT) {
			setSystemUiVisibility();
			UiChangeListener();
		}
	}
	
	@Override 
    protected void onNewIntent(Intent intent) {
		mTools.OnNewIntent(intent);
		
		if (mUseResourceManager) 
			ResourcesManager.onNewIntent();
		
		super.onNewIntent(intent);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTools.handleActivityResult(requestCode, resultCode, data);
		
		if (mUseResourceManager) 
			ResourcesManager.handleActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		mTools.onDestroy();
		
		super.onDestroy();
		
		// Ends the whole process after destruction, so static state such as ResourcesManager's
		// cannot outlive this activity.
		System.exit(0);
	}
	
	@Override
	protected void onResume() {
		mTools.onResume();
		
		super.onResume();
		if (CURRENT_API_VERSION >= Build.VERSION_CODES.KITKAT) {
			setSystemUiVisibilityDelayed();
		}
	}
	
	@Override
	protected void onPause() {
		mTools.onPause();
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		mTools.onStop();
		
		super.onStop();
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back goes to the tools first; if they consume it, returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (mTools.onBackPressed()) {
        		return true;
        	}        
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (CURRENT_API_VERSION >= Build.VERSION_CODES.KITKAT) {
			setSystemUiVisibilityDelayed();
		}
	}
	
	@Override
	protected void Init() {
		
		try {
			// Errors from this hook are only logged, so startup goes on.
			parseGameXml();
		} catch (TelvinixException e) {
			e.printStackTrace();
		}
		
		mTools.init();
		
		// This cast works only if GetSaveFiles returns an ArrayList; any other List type throws
		// ClassCastException.
		mTools.initCloudSaves((ArrayList<String>)GetSaveFiles());
		
		mTools.setCloudCallback(new CloudCallback() {

			@Override
			public void cloudSaveSuccessful() {				
			
			}

			@Override
			public void cloudLoadSuccessful() {
				// Cloud load is the last step before the game starts; success starts it and
				// failure stops it.
				startGame();
				
			}

			@Override
			public void cloudSaveFailed() {
				
			}

			@Override
			public void cloudLoadFailed() {
				stopGame();
			}
		});
		
		// A missing or unparsable game.xml, or one without a download element, stops the game
		// before any loading starts.
		try {
			initResourcesManager();
		} catch (TelvinixException e) {
			e.printStackTrace();
			
			stopGame();
			return;
		}
		
		// Either path ends in a cloud load: directly here, or from the download callback once
		// resources are present.
		if (mUseResourceManager) {
			startResourcesManager();
		} else {
			mTools.cloudLoad();
		}
		
	}
	
	protected void initResourcesManager() throws TelvinixException {
		
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	    docBuilderFactory.setNamespaceAware(true);
	    // Reject DOCTYPE declarations so the config file cannot pull in external entities
	    try {
	    	docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    } catch (ParserConfigurationException e) {
	    	docBuilderFactory.setExpandEntityReferences(false);
	    }
	    DocumentBuilder docBuilder;
	    
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			
			throw new TelvinixException();
		}
		
	    Document rootDoc;
		try {
			rootDoc = docBuilder.parse (new File(this.getExternalFilesDir(), GAME_XML));
		} catch (SAXException e) {
			e.printStackTrace();
			
			throw new TelvinixException();
		} catch (IOException e) {
			e.printStackTrace();
			
			throw new TelvinixException();
		}
		
		Node rootNode = rootDoc.getDocumentElement();
		
		NodeList rootList = rootNode.getChildNodes();
		
		// Only direct children of the root are scanned, and the first "download" element ends the
		// scan.
		for (int i = 0; i < rootList.getLength(); i++){
			Node child = rootList.item(i);
			if (child.getNodeName().equals("download")) {
				Node enabled = child.getAttributes().getNamedItem("enabled");
				if (enabled != null) {
					// Boolean.parseBoolean returns true only for "true" in any case, so any other
					// value disables downloading; a missing attribute keeps the default true.
					mUseResourceManager = Boolean.parseBoolean(enabled.getNodeValue());
					if (!mUseResourceManager) return;
				}
				
				// Passes the download element and the device class ("Tablet" if Utils.isHdDevice,
				// else "Phone").
				ResourcesManager.init(this, child, Utils.isHdDevice(this) ? "Tablet" : "Phone", 
						new ResourcesManager.ResourceManagerCallback() {

					@Override
					public void downloadSucessfull() {
						mTools.cloudLoad();
					}

					@Override
					public void downloadFailed() {
						stopGame();
					}                   	
				});
				
				
				return;
			}
		}
		
		// Reached only when the root has no download child.
		throw new TelvinixException();
	}
	
	protected void startResourcesManager() {	
		ResourcesManager.checkResources();
	}
	
	@Override
	public PostCallback getCallback() {
		return this;
	}
	
	@Override
	public void postToMainThread( Runnable r) {
		post(r);
	}
	
	@Override
	public void postToGameThread(Runnable r) {
		// Runnables posted before the game thread exists are dropped.
		if (gameThread != null)
			gameThread.post(r);
	}
	
	@Override
	public Activity getActivity() {
		return this;
	}
	
	protected void startGame() {
		String manufacture = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;

		// The 24-bit back buffer depth applies to one manufacturer and model pair and is set
		// before super.Init runs.
		if (manufacture.equals("Amazon")
				&& model.equals("Kindle Fire")) {
			setBackBufferColorDepth(24);
		}
		super.Init();	
		
		if (CURRENT_API_VERSION >= Build.VERSION_CODES.KITKAT) {
			setSystemUiVisibilityDelayed();
		}
		
		mTools.onGameStarted();
	}
	
	protected TelvinixTools getTelvinixTools() {
		return mTools;
	}
	
	protected void setTelvinixTools(TelvinixTools t) {
		mTools = t;
	}
	
	/**
	 * Empty hook for subclasses; Init calls it first and only logs a thrown TelvinixException.
	 */
	protected void parseGameXml() throws TelvinixException {
		
	}

	protected  List<String> GetSaveFiles() {	
		return Utils.getFilesInDirectory (getSavesFileDir(), true);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	private void setSystemUiVisibility() {
		View view = getView();
		if (view != null) {
			view.setSystemUiVisibility(
			        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			        | View.SYSTEM_UI_FLAG_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); 
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	private void setSystemUiVisibilityDelayed() {
		// Each call starts its own thread that sleeps, then posts to the main thread, because view
		// flags must be set there; an interrupt only shortens the wait.
		final Thread timeoutThread = new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(VISIBILITY_CHANGE_TIMEOUT);
				} catch (InterruptedException e) {
				}
				postToMainThread(new Runnable() {
					public void run() {
						setSystemUiVisibility();
					}
				});
			}

		});
		timeoutThread.start();
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT) 
	private void UiChangeListener()
	{
	    final View decorView = getView();
	    if (decorView != null) {
		    // Whenever the system UI visibility changes, for example when the user swipes the bars
		    // back in, fullscreen is reapplied after the delay.
		    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			    @Override
				public void onSystemUiVisibilityChange(int visibility) {
					setSystemUiVisibilityDelayed();
				}
			});
		}
	}
}
