package nlk.history;

import core.util.CoreOptionPane;

import java.io.File;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.util.FolderFetcher;

/**
 * Shows a map of the history again: the map window that shows it comes to the front; else a new
 * map window reads it from the CXL file it was read from or, when it came from a server or My
 * Cmaps, from the server and folder its resource info names.
 */
public class WindowOpener {

    public WindowOpener(HistoryMod module) {
	_module = module;
    }

    public void open(ContextObject co) {
	CMapWnd wnd = null;
	try {
	    Enumeration e = _module._core.getAllWndInstances("CMapWnd");
	    while (e.hasMoreElements()) {
		CMapWnd shown = (CMapWnd) e.nextElement();
		ResourceInfo ri = shown.getConceptMap().getResourceInfoRef();
		if (ri != null && co.getId().equals(ri.getResourceId())) {
		    shown.toFront();
		    _module.record(shown);
		    return;
		}
	    }
	    File f = (File) _module._files.get(co.getId());
	    if (f == null) {
		// a map of a server or of My Cmaps: shown as the folder window shows it (errors too)
		ResourceInfo ri = co.getResourceInfo();
		FolderFetcher.openResource(ri.getResourceName(), ri.getCachedServerId(), ri.getCachedProjectId(),
		    ri.getResourceId(), null, true, _module._core, _module);
		return;
	    }
	    wnd = (CMapWnd) _module._core.createWnd("CMapWnd");
	    wnd.openFile(f);
	    wnd.init(true);
	}
	catch (Exception x) {
	    x.printStackTrace();
	    // the window that was to show the map goes again
	    try {
		if (wnd != null) _module._core.destroyWnd(wnd);
	    }
	    catch (Exception x2) {
		x2.printStackTrace();
	    }
	    CoreOptionPane.showMessage(null, _module._i18n.getString("goLabel"),
		_module._i18n.getString("openFailed", new Object[] {co.getResourceInfo().getResourceName()}), JOptionPane.ERROR_MESSAGE);
	}
    }

    private HistoryMod _module;
}
