package nlk.presentation;

import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * A JTree showing one presentation: the root holds Slide nodes, and each slide holds nodes for its
 * GraphicalEntity objects. The Presentation and Slide data are changed at once, while tree model
 * changes are queued onto the event thread. The tree acts as its own drag source and drop target.
 */
public class PresentationTree extends JTree implements DropTargetListener, DragSourceListener, DragGestureListener {
    protected Presentation     _currentPres;
    protected PresentationMod  _module;
    protected CoreWnd          _cwnd;
    
    /**
     * This is taken once, from the window's focused component, and stays null when the window does
     * not implement CMapComponentWndInterface. The slide operations below call it without a null
     * check.
     */
    protected CMapComponent    _cmc = null;
    
    public PresentationTree(PresentationMod _module, CoreWnd _cwnd) {
        super();
        setUI(new SimpleTreeUI());
        // When editing is interrupted, for example by a selection change, the edit is committed
        // rather than cancelled.
        setInvokesStopCellEditing(true); 
        this._module = _module;
        this._cwnd = _cwnd;
        _cmc = null;
        if ((_cwnd != null) && (_cwnd instanceof CMapComponentWndInterface)) {
            _cmc = ((CMapComponentWndInterface)_cwnd).getCMapComponentInFocus();
        }
            
        _rootNode = new PresTreeNode( _module._i18n.getString("EmptyPresentation") );
        _treeModel = new DefaultTreeModel(_rootNode);
        setModel(_treeModel);
        setShowsRootHandles(true);
        setExpandsSelectedPaths(false);
        setScrollsOnExpand(true);
        putClientProperty("JTree.lineStyle", "None");
        addMouseListener(new treeMouseListener());
        
        LayoutTreeCellRenderer rend = new LayoutTreeCellRenderer();
        rend.setIcon(_slideIcon);
        setCellRenderer(rend);

        // _thisTree is already set here, because field initializers run right after super() and
        // before the rest of the constructor body.
        setCellEditor(new LayoutTreeCellEditor(_thisTree, rend));
        setEditable(true);
                
        // The built-in Swing transfer support is switched off, so the DropTarget and gesture
        // recognizer below are the only drag and drop paths.
        setTransferHandler(null);
        setDragEnabled(false);
        setDropTarget(new DropTarget(this, this));
        DragSource ds = DragSource.getDefaultDragSource();
        ds.createDefaultDragGestureRecognizer
            (this, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }


    /////////////////////////////////////////////////////////////////////////////
    
    /**
     * Set/show the current given power point to the internal representation of
     * the tree node.
     */
    public void setSelectedPresentation(Presentation currentPres) {
        // Adding all the slides to the pres
        _rootNode.removeAllChildren();
        
        Enumeration slideEnum = currentPres.elements();
        ObjectId objId = null;
        Enumeration idEnum = null;
        Slide slide = null;
        GraphicalEntity ge = null;
        
        while( slideEnum.hasMoreElements() )  {
            slide = (Slide) slideEnum.nextElement();
            PresTreeNode slideTNode = new PresTreeNode( slide );
            _rootNode.add(slideTNode);
            
            // Adding all the GE to the slide
            idEnum = slide.elements();
            while( idEnum.hasMoreElements() )  {
                // Slides store only ObjectIds, so each id is resolved to its entity through _cmc.
                ge = _cmc.getGraphicalEntity( (ObjectId) idEnum.nextElement() );
                slideTNode.add(new PresTreeNode( ge ));
            }
        }
        
        // The root, labelled as an empty presentation, is shown only when there are no slides.
        if ( _rootNode.isLeaf() )
            setRootVisible( true );
        else 
            setRootVisible( false );
        
        _treeModel.reload(_rootNode);
        _thisTree.setSelectionRow(-1);
        _thisTree.expandPath(new TreePath(_rootNode.getPath()));
        this._currentPres = currentPres;
    }

    /**
     * Add a new slide to the selected presentation .. additional it changes
     * The model of the VPPJTreeModel
     */
    public Slide addSlidePlus() {
        return addSlide(true);
    }
    public Slide addSlide() {
        return addSlide(false);
    }
    
    public Slide addSlide( boolean isExpandSlide ) {
        Slide slide = new Slide();
        slide.setName(_module._i18n.getString("Default_Slide_Name"));
        PresTreeNode slideTNode = new PresTreeNode(slide);
        PresTreeNode potentialParentNode = null;
        int insertionIdx = -1;
        PresTreeNode node = null;
        Enumeration nodeEnum = _rootNode.children();
        
        // Finds the selected slide with the highest index. The new slide goes right after it, or
        // at the end when no slide is selected. For example, with slides 1 and 3 selected the new
        // slide is inserted at index 4.
        while (nodeEnum.hasMoreElements()) {
            node = (PresTreeNode)nodeEnum.nextElement();
            if (isPathSelected(new TreePath(node.getPath()))) {
                if (_rootNode.getIndex(node) > insertionIdx) {
                    potentialParentNode = node;
                    insertionIdx = _rootNode.getIndex(node);
                }
            }
        }
        
        GraphicalEntity ge = null;
        Enumeration idEnum = null;
        Object userobj = null;
        // The "plus" variant starts the new slide with a copy of the GEs from that selected slide.
        if( isExpandSlide ) {
            if( potentialParentNode != null ) {
                idEnum = potentialParentNode.children();
                while (idEnum.hasMoreElements() ) {
                    userobj = 
                      ((DefaultMutableTreeNode)idEnum.nextElement()).getUserObject();
                    ge = (GraphicalEntity) userobj;
                    slideTNode.add( new PresTreeNode(ge) );
                    slide.add( ge.getId() );
                }
            }
        }
        
        // add selected objects into this new slide
        Enumeration geenum = _cmc.getSelectedGraphicalEntitys();
        boolean isValid = false;
        
        while (geenum.hasMoreElements()) {
            ge = (GraphicalEntity)geenum.nextElement();
            isValid = isValidSlideElement(ge);
            if(isValid == true) {
              // A GE already on the new slide, for example one copied above, is not added twice.
              if (slide.contains(ge.getId())) {
                 // This ge id already exist in the hastable
              } 
              else {
                slideTNode.add( new PresTreeNode(ge) );
                slide.add( ge.getId() );
              }
            }
        }

        try {
            if (insertionIdx != -1 && insertionIdx < _currentPres.size()) {
                _currentPres.insertAt(slide,insertionIdx + 1);
                SwingUtilities.invokeLater( 
                   new InsertNodeRunnable( slideTNode, _rootNode, insertionIdx+1, true )
                   );
            }
            else {
                _currentPres.add(slide);
                SwingUtilities.invokeLater( 
                   new InsertNodeRunnable( slideTNode, _rootNode, 
                                         _rootNode.getChildCount(), true )
                   );
            } 
        }
        catch (Exception e) {e.printStackTrace();}
        
        // At least one slide now exists, so the placeholder root is hidden.
        _thisTree.setRootVisible( false );
        
        // Post updating Menu
        _module.postPresModified(_cmc);
        return slide;
    }
    
    /**
     * This method is to be called when adding a GE node to a existing Slide
     *
     * R: hashtable of Slide add and GEs newly added{slide id, gelist of id}
     * 
     */
    public Hashtable insertIntoSlides() {
        // get selected Paths
        TreePath paths[] = getSelectionPaths();
        
        if( ((paths != null) && (paths.length >= 1)) == false ) 
            return null;
        DefaultMutableTreeNode treenode = null;
        
        Vector tree_slidesHolders = new Vector(paths.length);
        
        for( int i =0; i < paths.length; i++ )  {
           treenode = (DefaultMutableTreeNode) (paths[i]).getLastPathComponent();
           
           if (treenode.getUserObject() instanceof Slide) 
           {
               tree_slidesHolders.add(treenode);
           }
        }
        
        if( tree_slidesHolders.isEmpty() ) 
            return null;
        
        // Initialize Variables
        Enumeration geenum = _cmc.getSelectedGraphicalEntitys();
        Slide slide = null;
        GraphicalEntity ge = null;
        DefaultMutableTreeNode lastsp = null;
        PresTreeNode slideGEsTNode = null;
        
        // get all the selected node
        boolean isValid = false;
        
        Hashtable tobeview_ge = new Hashtable(tree_slidesHolders.size());
        Vector newGes = null;
        
        // For only eligable GE
        while( geenum.hasMoreElements() ) {
            ge = (GraphicalEntity)geenum.nextElement();
            isValid = isValidSlideElement(ge);
            if(isValid == false) {
              continue;
            }
            
            // for each eligable GE check with the selected slides
            Enumeration seleSlides_enum = tree_slidesHolders.elements();
            while( seleSlides_enum.hasMoreElements() ) {
                lastsp = (DefaultMutableTreeNode) seleSlides_enum.nextElement();
                slide = (Slide) lastsp.getUserObject();
                
                if( slide.contains( ge.getId() ) == false )  {
                    // not been inside, add to slide
                    
                    // get array of added node
                    newGes = (Vector) tobeview_ge.get(slide.getId());
                    if( newGes == null ) {
                        newGes = new Vector(5);
                        tobeview_ge.put( slide.getId(), newGes);
                    }
                    
                    // insert to views
                    newGes.add( ge.getId() );
                    slide.add( ge.getId() );
                    
                    slideGEsTNode = new PresTreeNode( ge );
                    SwingUtilities.invokeLater( 
                        new InsertNodeRunnable( slideGEsTNode, lastsp, 
                                       lastsp.getChildCount(), false ) 
                        );
                }  
            }
        }
        
        // post updating menu
        _module.postPresModified(_cmc);
        return tobeview_ge;
    }
        
    /**
     * This method is to be called when updating all existing Slide
     * in both internal tree nodes and VPPHead
     *
     * one hastable containing all the previous ge ids that has previously
     * existed inside the slide
     *
     * R: hashtable of Slide add and GEs previously on slide by ids
     * 
     */
    public Hashtable updateSlides() {
        // get selected Paths
        TreePath paths[] = getSelectionPaths();
        
        if( ((paths != null) && (paths.length >= 1)) == false ) 
            return null;
        DefaultMutableTreeNode treenode = null;
        
        Vector tree_slidesHolders = new Vector(paths.length);
        Vector tree_childrenNodes = new Vector(11);
        
        Vector tree_childrenGeids = null;
        Enumeration children = null;
        DefaultMutableTreeNode ctnode = null;
        
        Hashtable tobeview_ge = new Hashtable(tree_slidesHolders.size());
        _cmc.getSelectedGraphicalEntitys();
        
        for( int i =0; i < paths.length; i++ )  {
           treenode = (DefaultMutableTreeNode) (paths[i]).getLastPathComponent();
           
           if (treenode.getUserObject() instanceof Slide) 
           {
               tree_slidesHolders.add(treenode);
               
               tree_childrenGeids = new Vector( treenode.getChildCount() );
                children = treenode.children();
                while(children.hasMoreElements() ) {
                    ctnode = (DefaultMutableTreeNode) children.nextElement();
                    
                    
                    // The old child nodes are gathered before the slide is cleared so they can be
                    // removed from the tree later.
                    tree_childrenNodes.add( ctnode );
                    tree_childrenGeids.add( ((GraphicalEntity)ctnode.getUserObject()).getId() );
                }
                
                // remove all children's GE from the slide
                ((Slide)treenode.getUserObject()).removeAll();
                
                // update the hastable of all children
                tobeview_ge.put( ((Slide)treenode.getUserObject()).getId(), 
                      tree_childrenGeids );
           }
        }
        
        if( tree_slidesHolders.isEmpty() ) 
            return null;
        
        // Initialize Variables
        Enumeration geenum = _cmc.getSelectedGraphicalEntitys();
        GraphicalEntity ge = null;
        boolean isValid = false;
        
        Slide slide = null;
        DefaultMutableTreeNode lastsp = null;
        PresTreeNode slideGEsTNode = null;
        DefaultMutableTreeNode act_rmvnode = null;
        
        // now, eligable and selected GE 
        while( geenum.hasMoreElements() ) {
            ge = (GraphicalEntity)geenum.nextElement();
            isValid = isValidSlideElement(ge);
            if( isValid == false ) {
              continue;
            }
            
            // for each slide selected act accordingly.
            Enumeration seleSlides_enum = tree_slidesHolders.elements();
            while( seleSlides_enum.hasMoreElements() ) {
                lastsp = (DefaultMutableTreeNode) seleSlides_enum.nextElement();
                slide = (Slide) lastsp.getUserObject();
                // Recreate slide , no point to check
                slide.add( ge.getId() );
                
                slideGEsTNode = new PresTreeNode( ge );
            // An index of -1 appends the node. These inserts are queued before the removals below,
            // so new nodes are added after the old ones and the old ones are then removed.
            SwingUtilities.invokeLater( 
               new InsertNodeRunnable( slideGEsTNode, lastsp, -1, false ) 
                           );
            }
        }
        
        //remove the recreated 
        Enumeration rmvnodes_enum = tree_childrenNodes.elements();
        while( rmvnodes_enum.hasMoreElements() ) {
            act_rmvnode = (DefaultMutableTreeNode) rmvnodes_enum.nextElement();
            SwingUtilities.invokeLater( new RemoveNodeRunnable( act_rmvnode ) );
        }
        
        // post updating menu
        _module.postPresModified(_cmc);
        return tobeview_ge;
    }

    /**
     * Call when remove a node in the tree
     * Adjust all other dependents.
     *
     * REturn all the removed ids
     * in a <vector>
     * Note, for reinsertion:
     *      Slide : Slides that have been deleted
     *      GEids[]  [0] Slide id
     *               [1] REmoved ge from the slide
     */
    public Vector removeNodes() {
        // get selected Paths
        TreePath paths[] = getSelectionPaths();
        
        // Unlike the insert and update methods, this returns an empty Vector, not null, when
        // nothing is selected.
        if( paths == null || paths.length <= 0)
            return new Vector(0);
        
        Vector removedArr = new Vector( paths.length );
        Serializable thing = null;
        DefaultMutableTreeNode lastPathTNode = null;
        DefaultMutableTreeNode parentTree = null;
        
        // Removing all selected slide
        for( int i =0; i < paths.length; i++ )  {
              lastPathTNode = (DefaultMutableTreeNode) (paths[i]).getLastPathComponent();
               if( lastPathTNode.getUserObject() instanceof Slide ) {
                   thing = (Serializable) lastPathTNode.getUserObject();
                   
                _currentPres.remove(thing); // remove from the internal presentation ds
              SwingUtilities.invokeLater( new RemoveNodeRunnable( lastPathTNode ) );
                
                   removedArr.add( lastPathTNode.getUserObject() ); // add the slide
               }
        }
        
        lastPathTNode = null;
        // Removing all selected ge
        for( int i =0; i < paths.length; i++ )  {
              lastPathTNode = (DefaultMutableTreeNode) (paths[i]).getLastPathComponent();
              if( lastPathTNode.getUserObject() instanceof GraphicalEntity ) {
                parentTree = (DefaultMutableTreeNode) lastPathTNode.getParent();
                
                // parentTree maybe considered deleted if _root < parentTree
                if( _rootNode.isNodeDescendant( parentTree ) == true
                        && !removedArr.contains( parentTree.getUserObject() ) ) {
                    
                    SwingUtilities.invokeLater( new RemoveNodeRunnable( lastPathTNode ) );
                  // A removed GE is recorded as ObjectId[2] = {slide id, GE id}, which is enough
                  // to put it back later.
                  if (parentTree.getUserObject() instanceof Slide) {
                     GraphicalEntity ge = (GraphicalEntity) lastPathTNode.getUserObject();

                     // able to remove this from the slide
                     ObjectId[] gearr = new ObjectId[2];
                     ObjectId sid_id = ((Slide)parentTree.getUserObject()).getId();
                     gearr[0] = sid_id;
                     gearr[1] = ge.getId();
                     
                         ((Slide)parentTree.getUserObject()).remove((Serializable)ge.getId() );
                     
                     removedArr.add(gearr);
                        }
                }
                // else, the parent has been deleted, no point
              }
        }
        
        // post updating menu
        _module.postPresModified(_cmc);
        return removedArr;
    }    
    
    /**
     * @return whether the object may be placed on a slide
     */
    public boolean isValidSlideElement(Object obj) {
        // Slides count as valid, along with nodes, connections and annotations. Other entity types
        // are never added to a slide.
        if (obj instanceof Slide) return true;
        if (obj instanceof GraphicalNode) return true;
        if (obj instanceof GraphicalConnection) return true;
        if (obj instanceof AnnotateGraphicalEntity) return true;
        return false;
    }
    
    /**
     * This expects a current selection. When a GE is selected, its slide is edited instead, since
     * only slides have an editor.
     */
    public void startEditingNode() {
        // Edit current selected node only
        TreePath sel = getSelectionPath();
        if( (sel.getLastPathComponent() instanceof PresTreeNode) == false )
            return;
        
        PresTreeNode node = (PresTreeNode)sel.getLastPathComponent();
        if( node.getUserObject() instanceof GraphicalEntity ) {
            // only select slide
            PresTreeNode parentnode = (PresTreeNode)node.getParent();
            setSelectionPath( new TreePath( parentnode.getPath() ) );
        }
    
        startEditingAtPath(getSelectionPath());
    }
    
    // *************************************************************************
    // DRAG & DROP
    // *************************************************************************

	public void dragGestureRecognized( DragGestureEvent e ) 
    {
		Point loc = e.getDragOrigin();		
		TreePath treepath= _thisTree.getPathForLocation( loc.x, loc.y);
        TreePath[] paths = _thisTree.getSelectionPaths();        
        
		if( ((treepath != null) && (paths != null)) == false )
			return;
		
        DefaultMutableTreeNode dragNode = null;
        try {
            dragNode = (DefaultMutableTreeNode) treepath.getLastPathComponent();
        }catch(Exception ee) {}
        if(dragNode == null) return;

		// Get parent node of dragNode.
		DefaultMutableTreeNode parent =
			 (DefaultMutableTreeNode) treepath.getParentPath().getLastPathComponent();
            
        // arrange array of items
        Vector vNodes = new Vector( paths.length );
        Vector vIdx = new Vector( paths.length );
        
        /** DnD content
         * vDnDContent[0] parent node (may be root node)
         * vDnDContent[1] child nodes for all selected items in paths
         */
        _vDnDContents = new Vector(5);
        _vDnDContents.add(parent);
        _vDnDContents.add( vNodes );
        
        Integer nI = 0;
        DefaultMutableTreeNode dtmn = null;
        boolean isAdded = false;
        
        // Only nodes that are siblings of the node under the drag origin are dragged. Selected
        // nodes under other parents are left out.
        for( int i = 0; i < paths.length; i++ ) 
        {
              if( !treepath.getParentPath()
                    .equals( paths[i].getParentPath() ) ) 
              {
                  // not the same path exclude this from getting added
              }
              else 
              {
                  // same path
                 dtmn = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                 // create index for this
                nI = new Integer(parent.getIndex(dtmn));
                
                isAdded =false;
                // keep the nodes sorted by their index in the parent
                for( int in = 0; in < vNodes.size(); in++ ) 
                {
                    if( ((Integer)vIdx.elementAt(in)).intValue() > nI.intValue() )
                    {
                        // this is bigger just add here
                        vIdx.insertElementAt( nI, in);
                        vNodes.insertElementAt(dtmn, in);
                        isAdded = true;
                        break;
                    }
                }
                
                if( isAdded == false ) {
                      vIdx.add(nI);
                    vNodes.add(dtmn);
                }
              }
	    }
        
        // Check if any to be dragged
        if( vNodes.isEmpty() )
        {
           // With nothing to drag, the field is reset so that dragOver and drop reject.
           _vDnDContents = null;
          return;
        }        
        
        // start the dragging
		PresTransferable pTran = new PresTransferable();
        
		try {
			e.startDrag(null, pTran, this);
		}
		catch(Exception ex) { 
            ex.printStackTrace();
		};
	}
    
	public void dragDropEnd( DragSourceDropEvent dsde )
	{
        // The drop handler has already moved the nodes. Clearing the field here ends the drag
        // state whether the drop succeeded or not.
        _vDnDContents = null;
        // Removal is done by the drop event
	}

	public void dragEnter( DragSourceDragEvent dsde )
	{
	    // The move cursor is shown when no tree drag is active, or when a copy or move is
	    // requested from this tree. Otherwise the platform default cursor is used.
	    if ((_vDnDContents == null) ||  
	        ((dsde.getDragSourceContext().getComponent() == this) &&
	         ((dsde.getUserAction() == DnDConstants.ACTION_COPY) ||
	          (dsde.getUserAction() == DnDConstants.ACTION_MOVE)))) {
			dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		}
	    else {
			dsde.getDragSourceContext().setCursor(null);
      	}                
	}

	public void dragExit( DragSourceEvent dse )
	{
		dse.getDragSourceContext().setCursor(null);		      
	}
	public void dragOver( DragSourceDragEvent e )
	{}

	public void dropActionChanged( DragSourceDragEvent e )
	{
	      

	}
	public void drop( DropTargetDropEvent e )
	{
	      
	    // The transferable carries no node data. The dragged nodes are read from _vDnDContents, so
	    // only a drag that started in this same tree can be dropped.
	    if (!e.isLocalTransfer() || (_vDnDContents == null) ) {
	      e.rejectDrop();
	      return;
	    }

           Transferable trans = e.getTransferable();

		if	( (trans == null) || 
                (trans.isDataFlavorSupported(PRES_TRANS_FLAVOR) == false) )
		{
                  e.rejectDrop();
                  return;
		}

          // Copy all the selected nodes and removed the nodes
          // get location on drop
          Point loc = e.getLocation();
          TreePath destpath = _thisTree.getPathForLocation(loc.x,loc.y);
          // A drop on a GE row targets that GE's slide. Only rows directly under the root are used
          // as they are.
          if( destpath != null )
            if( destpath.getParentPath().getLastPathComponent() != 
                                                            _rootNode ) {
               destpath = destpath.getParentPath();
            }

          // A drop on empty space targets the last slide.
          if( destpath == null ) {
               destpath = new TreePath(((DefaultMutableTreeNode)
                              _rootNode.getLastChild()).getPath());
               if( destpath == null ) {
          		e.rejectDrop();
                  return;
               }
          }       

          // Get node that will be the parent.
          DefaultMutableTreeNode destnode = (DefaultMutableTreeNode)
                  (DefaultMutableTreeNode) destpath.getLastPathComponent();
          
          // Check if the destpath is not a member of the original
          // or Inside the selection paths / the node
          DefaultMutableTreeNode orignode = null;
          DefaultMutableTreeNode ge = null;
          Object thing = null;
          StorableList storelist = null;
          
          Vector vNodes = (Vector) _vDnDContents.elementAt(1);
          
          // Dropping onto the node the items were dragged from, or onto one of the dragged nodes,
          // would leave nothing to move.
          if( (destnode == _vDnDContents.elementAt(0)) || 
                  vNodes.contains(destnode) ) {
            // none since selected node cannot be part of the drag folder
            // cannot move to an equal position
            e.rejectDrop();
            return;
          }
          
          // Destination node != Drag Folder
          // Destination node is not part of the complete drag nodes      
          
          // 1. remove the nodes from the tree
          orignode = destnode;
          Enumeration e_dragn = vNodes.elements();
          thing = null;
          
          while(e_dragn.hasMoreElements())
          {
              ge = (DefaultMutableTreeNode) e_dragn.nextElement();
              
              if( ge.getParent() == _rootNode )
              {
                // Slide is being dragged, remove from the presentation
                storelist = (StorableList) _currentPres;
              }
              else
              {
                storelist = (StorableList) 
                        ((DefaultMutableTreeNode)ge.getParent()).getUserObject();
              }
              
              
              thing = (Serializable) ge.getUserObject(); 
              // Slides hold GE ids, not GE objects, so the id is what gets removed.
              if(thing instanceof GraphicalEntity)
                thing =  ((GraphicalEntity)thing).getId();
              
              // remove slides or GEs
              storelist.remove((Serializable)thing);
              
              SwingUtilities.invokeLater(
                new RemoveNodeRunnable( ge )
                );
          }           
          
/////////////////////////////////////////////////////////////////
           // 2. add the nodes back to the tree

        // add all selected items to this new presentation
        e_dragn = vNodes.elements();
        int idx = 0;
        Slide defslide = null;
       /**
        * \param DnDContents[0] parent node (may be root node)
        */ 
        if( _vDnDContents.elementAt(0) == _rootNode )
        {
              // The index is taken from the tree, which still contains the dragged nodes because
              // their removal has not run yet. Dragged slides are placed one after another from
              // this index in drag order. For example, a target at index 2 with two dragged slides
              // gives positions 2 and 3.
              idx = _rootNode.getIndex(orignode);
              
              // moving slides
             while(e_dragn.hasMoreElements())
             {
                  // get the slide orignode
                  orignode 
                      = (DefaultMutableTreeNode) e_dragn.nextElement();
                  
                  defslide 
                    = (Slide) orignode.getUserObject();
                  
                  // add all the slide to the presentation
                  if( idx > _currentPres.size() )
                  {
                      _currentPres.add( defslide ); // add slide
                  }
                  else
                      _currentPres.insertAt( defslide, idx ); // insert slide by idx
                  
                  // insert to views
                  SwingUtilities.invokeLater(
                          new InsertNodeRunnable( 
                              orignode, 
                            _rootNode, 
                            idx++, 
                            _thisTree.isExpanded( new TreePath(orignode.getPath()) )
                                    )
                  );
             }
        }
        else
        {
            // moving Graphical Entities belonging to a slide
            defslide = (Slide)orignode.getUserObject();
            
            while(e_dragn.hasMoreElements())
            {
                  ge = (DefaultMutableTreeNode) e_dragn.nextElement();
                  thing = ge.getUserObject();
                  
                  // A GE that the target slide already holds is not added again. It was already
                  // taken off its source slide in step 1, so it ends up only on the target slide.
                  if( (defslide.contains( ((GraphicalEntity)thing).getId())) == false )
                  {
                    // slide does not have the same GE
                    // add all the GEs to the slide
                    defslide.add( ((GraphicalEntity)thing).getId() );
                  
                    // insert to views
                    SwingUtilities.invokeLater(
                        (Runnable)
                        new InsertNodeRunnable( ge, orignode, 
                                               orignode.getChildCount(), false)
                    );
                  }
            }
        }
         // post updating menu
        e.dropComplete(true);  
        _module.postPresModified( _cmc );
	}
	
	public void dragEnter( DropTargetDragEvent e )
     {}
	public void dragExit( DropTargetEvent e )
    {}
	public void dragOver( DropTargetDragEvent e )
	{
          // Drags are only accepted while a drag started from this tree is in progress.
          if(_vDnDContents == null) {
          	e.rejectDrag();
                return;
          }
           
		e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
	}
	public void dropActionChanged( DropTargetDragEvent e )
	{
	}

	/////////////////////////////////////////////////////////////////////////////
    
    protected PresentationTree      _thisTree = this;  // similar functionality of this
    protected DefaultTreeModel      _treeModel;
    
    protected PresTreeNode          _rootNode;
    
    protected DropTarget  TreeTarget;

    // DnDContent order as rootnode[parent] and methods of import
    protected Vector _vDnDContents= null;
    protected boolean bDragging;

    /** GENERIC OPERATIONS FOR ICONS */
    protected final static ImageIcon _slideIcon = PresentationBuilderPanel.loadImageIcon("slide.gif");
    protected final static ImageIcon _conceptIcon = PresentationBuilderPanel.loadImageIcon("concept.gif");
    protected final static ImageIcon _linkingPhraseIcon = PresentationBuilderPanel.loadImageIcon("linking.gif");
    protected final static ImageIcon _connectionIcon = PresentationBuilderPanel.loadImageIcon("connection.gif");
    protected final static ImageIcon _annotationIcon = PresentationBuilderPanel.loadImageIcon("annotation.jpg");

    private class treeMouseListener extends MouseAdapter {
        /**
        * Handles any click on the tree
        */
        public void mousePressed(MouseEvent e) {
            if(!_thisTree.isEditable()) return;
            
            TreePath selPath = getPathForLocation(e.getX(), e.getY());
            // A plain left click on empty space clears the selection unless a multi-select
            // modifier is held.
            if (!SysUtils.isRightClick(e)) {
                if ((selPath == null) && (!SysUtils.isMultiSelect(e))) {
                    // clicked in blank space
                    setSelectionRow(-1); // deselect all rows
                }
                return;
            }

            // tree menu
            if (!isPathSelected(selPath))
                setSelectionPath(selPath);

            _module._core.createPopup(_cwnd, null, "PresentationPopup", e.getComponent(), e.getX(), e.getY());
        }
    }

    protected static Font _SelectedFont = null;
    protected static Font _RegularFont = null;
    /*===========================================================TreeCellRenderer
                                                   Class: TreeCellRenderer
    =============================================================================*/
    protected class LayoutTreeCellRenderer extends DefaultTreeCellRenderer  {
        public LayoutTreeCellRenderer() {
        }
        
        /**
        * Overrides default tree renderer to number the slides and use the slide and entity icons.
        */
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object userobj = node.getUserObject();
            
            String label = node.toString();
            if ((userobj != null) && (userobj instanceof Slide) && (node.getParent() != null)) {
                // Slides are numbered by their position, starting at 1. For example, the third
                // slide shows as "3 Name".
                int zeroBased = node.getParent().getIndex(node);
                if (zeroBased >= 0)
                    label = "" + (zeroBased + 1) + " " + label;
            }
            
            super.getTreeCellRendererComponent(tree, label, selected, expanded, leaf, row, hasFocus);
            
            // Every row has the same fixed 230x20 size.
            Dimension labsize = new Dimension(230,20);
            setSize(labsize);
            setPreferredSize(labsize);
            setMinimumSize(labsize);
            // Selection colors match the unselected look, so a selected row shows up only through
            // the bold font.
            setBorderSelectionColor(Color.WHITE);
            setBackgroundSelectionColor(Color.WHITE);
            setTextSelectionColor(Color.BLACK);
            
            // The fonts are static and derived once from the first renderer's font, so all trees
            // share them.
            if (_SelectedFont == null) {
                Font oldFont = getFont();
                _SelectedFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
                _RegularFont = new Font(oldFont.getName(), Font.PLAIN, oldFont.getSize());
            }
            if (selected) setFont(_SelectedFont);
            else setFont(_RegularFont);
            if ((userobj == null) || (node.equals(_rootNode)))
                setIcon(null);
            else {
                if (userobj instanceof Slide)
                    setIcon(_slideIcon);
                else if (userobj instanceof GraphicalConcept)
                    setIcon(_conceptIcon);
                else if (userobj instanceof GraphicalLinkingPhrase)
                    setIcon(_linkingPhraseIcon);
                else if (userobj instanceof GraphicalConnection)
                    setIcon(_connectionIcon);
                else if (userobj instanceof AnnotateGraphicalEntity)
                    setIcon(_annotationIcon);
                else {
                    System.out.println("Unknown Object Type setting Icon to Null");
                    setIcon(null);
                }
            }
            
            return this;
        }
    }

    /**
    *  Editor for Tree Cells.
    */
    protected class LayoutTreeCellEditor extends DefaultTreeCellEditor {
        protected LayoutTreeCellEditorListener _listener;
        
        public LayoutTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
            super(tree, renderer);
            editingIcon = _slideIcon;
            _listener = new LayoutTreeCellEditorListener();
            addCellEditorListener(_listener);
        }
        
        /**
        * Overrides <Code>DefaultTreeCellEditor</Code> so only slide nodes get an editor,
        * which is given the slide name.
        */
        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
            
            // Only slide nodes get an editor, which is filled with the slide name. For any other
            // node this returns null.
            if ((((DefaultMutableTreeNode)value).getUserObject()) instanceof Slide) {
                Component superComponent = super.getTreeCellEditorComponent(tree, 
                                                                            ((Slide)((DefaultMutableTreeNode)value).getUserObject()).getName(),
                        isSelected, expanded, leaf, row);
                editingIcon = _slideIcon;
                _listener.setNode((PresTreeNode)value);  // this is a slide
                return superComponent;
            }
            else
                return null;
        }
        
        /* overrides DefaultTreeCellEditor
        */
        @Override
        public boolean isCellEditable(EventObject e) {
            // A mouse event over a non-slide row is never editable. A click on empty space throws
            // NullPointerException here and falls through to the default check.
            if (e instanceof MouseEvent)
               try {
                 MouseEvent me = (MouseEvent)e;
                 DefaultMutableTreeNode leaf = (DefaultMutableTreeNode)
                            _thisTree.getPathForLocation(me.getX(), me.getY()).getLastPathComponent();
                 if (!(leaf.getUserObject() instanceof Slide))
                   return false;
               }catch(NullPointerException ne) {}
            return super.isCellEditable(e);
        }
    } // LayoutTreeCellEditor
    
    protected class LayoutTreeCellEditorListener implements CellEditorListener {
        protected PresTreeNode _EditSlideNode;
        protected Slide _slide;
        
        /**
        * Invoked when editing is finished. The changes are saved, repaint is invoked on the JTree.
        */
        @Override
        public void editingStopped(ChangeEvent e) {
            // Returns early when no slide edit was started through setNode.
            if (_EditSlideNode == null)
                return;
            
            DefaultCellEditor source = (DefaultCellEditor)e.getSource();
            String value = (String)source.getCellEditorValue();
            
            Enumeration parentNodeEnum = _rootNode.children();
            PresTreeNode parent = null;
	    while (parentNodeEnum.hasMoreElements()) {
	    	parent = (PresTreeNode)parentNodeEnum.nextElement();
                if (parent == _EditSlideNode) break;
            }
            // The new name is written to the Slide held since setNode. The Slide is then set again
            // as the user object, so the node keeps the Slide rather than the edited text, and the
            // model is notified to repaint it.
            _slide.setName(value);
            _EditSlideNode.setUserObject(_slide);
            _treeModel.nodeChanged(_EditSlideNode);
            
            _EditSlideNode = null;
            _slide = null;
        }
        
        /**
        * Called when editing is cancelled. Any intermediate changes are undone.
        */
        @Override
        public void editingCanceled(ChangeEvent e) {
            // Only the node is cleared. The slide name has not been changed yet, so nothing needs
            // undoing.
            _EditSlideNode = null;
        }

        /**
         * sets the node editet in this.
         */
        public void setNode(PresTreeNode node) {
            _EditSlideNode = node;
            _slide = (Slide)_EditSlideNode.getUserObject();
        }
    }

    /**
    * In presentationtree we use DefaultMutableTreeNode's user object as follows:
    * <UL>
    * <LI> The root of the tree has a String userObj
    * <LI> Each slide node has a Slide userObj
    * <LI> Each node has a GE (GraphicalEntity) user object
    * </UL>
    */
    public class PresTreeNode extends DefaultMutableTreeNode {
        
        /**
        * Construct a MutableTreeNode with the given userObject.
        */
        public PresTreeNode(Object userObj) {
            super(userObj);
        }
        
        /**
        * Overrides the default implementation so we return name of Slides
        * and labels of graphical entities.
        */
        @Override
        public String toString() {
            if (userObject instanceof GraphicalNode) {
                GraphicalNode gn = (GraphicalNode)userObject;
                return gn.getNodeLabel();
            }
            else if (userObject instanceof GraphicalConnection) {
                GraphicalConnection gc = (GraphicalConnection)userObject;
                // A connection is shown as "first label -> second label".
                return gc.getFirstGraphicalNodeRef().getNodeLabel() + " -> "
                        +
                        gc.getSecondGraphicalNodeRef().getNodeLabel();
            }
            else if (userObject instanceof AnnotateGraphicalEntity) {
                AnnotateGraphicalEntity ag = (AnnotateGraphicalEntity)userObject;
                AnnotateEntity annot = (AnnotateEntity)ag.getEntityRef();
                return annot.getAnnotationText();
            }
            else if (userObject instanceof Slide) {
                return ((Slide)userObject).getName();
            }
            else
                return userObject.toString();
        }
    } // class PresTreeNode
    
    /*============================================Transferable (object)
                                                   Class: PresTransferable
    =============================================================================*/
    public class PresTransferable implements Transferable {
        
        /**
        * Returns the supported DataFlavors
        */
        public DataFlavor [] getTransferDataFlavors() {
              return _flavors;
        }
        
        /**
        * Returns true if flavor is supported
        */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
              for(int i = 0; i < _flavors.length; i++)
                    if(_flavors[i].equals(flavor))
                          return true;
              return false;
        }
        
        /**
        * Returns data for the given flavor
        */
        public Object getTransferData(DataFlavor flavor)
           throws UnsupportedFlavorException, IOException {
              // The returned value carries no node data. Receivers must use _vDnDContents.
              if(isDataFlavorSupported(flavor)) {
                    return "Hello";
              } else {
                    throw new UnsupportedFlavorException(flavor);
              }
        }
        
           protected DataFlavor _flavors[] = { PresentationTree.PRES_TRANS_FLAVOR };
    } // class PresTransferable
    
    /**
     * This is a serialized-object flavor whose representation class is Vector. It is used only to
     * recognise drags that come from this tree.
     */
    public static final DataFlavor PRES_TRANS_FLAVOR =
        new DataFlavor(Vector.class, "PRES_TRANS_FLAVOR");
    
    ////////////////////////////////////////////////////////////////////////////////
    /*
    * This class is to update the Tree.
    */
    public class InsertNodeRunnable implements Runnable {
        private DefaultMutableTreeNode _node;
        private MutableTreeNode _parent;
        private int _index;
        
        /**
        * Constructs a InsertNodeRunnable() that will insert <code>node</code> into
        * <code>parent</code>.
        * @params node     the node to be inserted.
        * @params parent   the parent node into which the <code>node</code> will be
        *                  inserted.
        * @params index    the index in the <code>parent</code> where the
        *                  inserted node will be placed.
        */
        public InsertNodeRunnable(DefaultMutableTreeNode node, MutableTreeNode parent, int index, boolean expand) {
            _node = node;
            _parent = parent;
            _index = index;
            _bExpand = expand;
        }
        
        /**
         * Runs on the event thread after the handler that queued it. Queued inserts and removes
         * run in the order they were posted, so a removal posted earlier for the same node
         * finishes before this re-insert.
         */
        public void run() {
            // An index of -1, or one past the end, means append. For example, with 3 children an
            // index of 7 becomes 3.
            if(_index > _parent.getChildCount() || (_index < 0))
               _index = _parent.getChildCount();
            // _index to be able to insert nodes.
            _treeModel.insertNodeInto( _node, _parent, _index );
            // The new node is the parent's only child, so the parent has just turned from a leaf
            // into an expandable node. A full reload refreshes the display for that change.
            if( _parent.getChildCount() <= 1 ) {
              // Before insertion, there is no child and you are insterting the only one
              _treeModel.reload();
            }
            
            if (_bExpand) expandPath(new TreePath( _node.getPath()));
            
            TreePath selpath;
            // A GE node cannot be edited or numbered, so its slide is selected instead. The
            // selection shows where the node landed.
            if( _node.getUserObject() instanceof GraphicalEntity )  {
                // select the parent node instead
                _node = (PresTreeNode)_node.getParent();
                selpath = new TreePath( _node.getPath() );
                setSelectionPath(selpath);
            }
            else  {
                selpath = new TreePath( _node.getPath() );
                
                setSelectionPath(selpath); // must select to view whereis the source now
            }
        }
        
        private boolean _bExpand = false;
    }
    
    public class RemoveNodeRunnable implements Runnable {
       private MutableTreeNode _node;
       
       public RemoveNodeRunnable(MutableTreeNode node) {
          _node = node;
       }
       
        /**
         * Once the last slide is gone, the root is shown again as the empty-presentation
         * placeholder.
         */
        public void run() {
           _treeModel.removeNodeFromParent( _node );
           if( _rootNode.getChildCount() <= 0 )
           {
                     _thisTree.setRootVisible( true );
           }
       }
    }
}
