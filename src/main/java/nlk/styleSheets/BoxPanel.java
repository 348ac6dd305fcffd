/*
 * Builds and drives a Swing style panel for box-like map entities: fill and shadow colour, border
 * shape, text width, background image and its draw mode, and tools that align, evenly space and
 * stretch the selected positional entities. setAttributes pushes the current style into the
 * controls and stores each value as a "style" client property. commitStyleChange later reads those
 * stored values back, compares them with the control's new state, sends only the changed
 * attributes through the style module, and then calls setAttributes again. Control updates are
 * moved onto the Swing event thread, while commits run on a separate daemon thread. Align and
 * stretch post a CMapModifyVectorOfEntitiesLocationEvt with new coordinates; stretching keeps
 * cached original positions, which an alignment or a CMapChanged event from another module clears.
 */
package nlk.styleSheets;

import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtPoint;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.PositionalEntity;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.util.CMapComponent;
import nlk.util.ColorPickerButton;
import nlk.util.FolderFetcher;
import nlk.util.GeneralUtils;
import nlk.util.IconButtonInfo;
import nlk.util.IconPickerButton;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Implements ActionListener only to receive stretch slider events; actionPerformed ignores every
 * other source, and the stretch buttons are handled in commitStyleChange instead.
 */
public class BoxPanel
   extends StylePanel
	implements ActionListener
{
	/**
	 * Style Panel for Concepts and ConceptLists
	 *
	 *@param  mod  Style Sheet Module
	 */
	public BoxPanel(StyleSheetMod mod)
	{
		super(mod);
		try 
		{
            // Every icon file name below is appended directly to this localized base path with no
            // separator added, so the path string must end with its own separator.
            String sIconPath = _i18n.getString("icons");
			_backColorBtn = new ColorPickerButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"fillColor.gif"));
			fixUpButton(_backColorBtn,_i18n.getString("ObjectColorTip"));

			_shadowColorBtn = new ColorPickerButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"shadowColor.gif"));
			fixUpButton(_shadowColorBtn,_i18n.getString("ObjectShadowColorTip"));

			// Three shape choices. The picker reports the Integer value of the chosen entry, so
			// the 1, 2 and 3 paired here with the square, rounded-rectangle and circle icons are
			// what commitStyleChange sends as border.shape.
			IconButtonInfo[]        shapeOptions = new IconButtonInfo[3];
			for (int sAux = 0; sAux < 3; sAux++)
				shapeOptions[sAux] = new IconButtonInfo();
			shapeOptions[0].buttonIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"square.gif");
			shapeOptions[1].buttonIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"roundRect.gif");
			shapeOptions[2].buttonIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"circle.gif");
			shapeOptions[0].value = new Integer(1);
			shapeOptions[1].value = new Integer(2);
			shapeOptions[2].value = new Integer(3);
			ImageIcon shapeBtnIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"borderShape.gif");
			_shapeBtn = new IconPickerButton(shapeOptions, -1, shapeBtnIcon); 
			fixUpButton(_shapeBtn,_i18n.getString("ObjectShapeTip"));

			//-----------------------
			//   COMMON

			//   ADD/REMOVE IMAGE
			_backImageBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"addImg.gif"));
			fixUpButton(_backImageBtn,_i18n.getString("SetBackground"));

			_noBackImageBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"removeImg.gif"));
			fixUpButton(_noBackImageBtn,_i18n.getString("RemoveBackground"));

			//   BACKGROUND IMAGE OPTIONS
			_biFullBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"originalImgFont.gif"));
			fixUpButton(_biFullBtn,_i18n.getString("fullImageTip"));

			_biTileBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"tileImgFont.gif"));
			fixUpButton(_biTileBtn,_i18n.getString("tileImageTip"));

			_biCropBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"cropFitText.gif"));
			fixUpButton(_biCropBtn,_i18n.getString("cropImageIip"));

			_biScaleBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"scaleFitConcept.gif"));
			fixUpButton(_biScaleBtn,_i18n.getString("scaleImageTip"));

			_moveScaleImageBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"repositionImg.gif"));
			fixUpButton(_moveScaleImageBtn,_i18n.getString("ManuallyRepositionBackground"));

			_cropImageBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"cropImg.gif"));
			fixUpButton(_cropImageBtn,_i18n.getString("ManuallyCropBackground"));

			// Six alignment choices whose values are the AH_ and AV_ constants; alignNodes
			// switches on the selected value, and the first three also make it space nodes along
			// the vertical axis.
			IconButtonInfo[]        alignOptions = new IconButtonInfo[6];
			for (int sAux = 0; sAux < 6; sAux++)
				alignOptions[sAux] = new IconButtonInfo();
			alignOptions[0].buttonIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"AlignLeft.gif");
			alignOptions[1].buttonIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"AlignCenter.gif");
			alignOptions[2].buttonIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"AlignRight.gif");
			alignOptions[3].buttonIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"AlignTop.gif");
			alignOptions[4].buttonIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"AlignMiddle.gif");
			alignOptions[5].buttonIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"AlignBottom.gif");
			alignOptions[0].value = new Integer(AH_LEFT);
			alignOptions[1].value = new Integer(AH_CENTER);
			alignOptions[2].value = new Integer(AH_RIGHT);
			alignOptions[3].value = new Integer(AV_TOP);
			alignOptions[4].value = new Integer(AV_CENTER);
			alignOptions[5].value = new Integer(AV_BOTTOM);
			alignOptions[0].text = _i18n.getString("Align_Left_text");
			alignOptions[1].text = _i18n.getString("Align_Center_text");
			alignOptions[2].text = _i18n.getString("Align_Right_text");
			alignOptions[3].text = _i18n.getString("Align_Top_text");
			alignOptions[4].text = _i18n.getString("Align_Middle_text");
			alignOptions[5].text = _i18n.getString("Align_Bottom_text");
			alignOptions[5].toolTip = "Align the bottoms of the selected Nodes";
			ImageIcon alignBtnIcon = ImageLoader.getImageAsImageIcon(this,sIconPath+"Align.gif");
			_alignModeBtn = new IconPickerButton(alignOptions, -1, alignBtnIcon);
			fixUpButton(_alignModeBtn,_i18n.getString("ObjectAlignTip"));

			///EVENLY SPREAD OPTIONS
			_spaceEvenlyRBtn = new JCheckBox(_i18n.getString("alignSpaceEvenly"));
			// Fixed gap only applies with even spacing. Unchecking space-evenly disables both the
			// fixed-gap box and the gap field; checking it re-enables the box and enables the
			// field only if fixed gap is already ticked. setAttributes repeats this rule after it
			// changes the enabled states.
			_spaceEvenlyRBtn.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e) {
						// Somehow we have to get this to regain its setting
						if(_spaceEvenlyRBtn.isSelected()) 
						{
							_fixedGapRBtn.setEnabled(true);
							if(_fixedGapRBtn.isSelected())
								_gapTxt.setEnabled(true);
							else
								_gapTxt.setEnabled(false);
						}
						else
						{
							_fixedGapRBtn.setEnabled(false);
							_gapTxt.setEnabled(false);
						}
					}
				}
			);

			_fixedGapRBtn = new JCheckBox(_i18n.getString("alignFixedGap"));
			_fixedGapRBtn.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e) {
						// The gap field follows the fixed-gap box; whether the box itself is
						// enabled is decided by the space-evenly listener.
						_fixedGapRBtn.setEnabled(true);
						if(_fixedGapRBtn.isSelected())
							_gapTxt.setEnabled(true);
						else
							_gapTxt.setEnabled(false);
					}
				}
			);

			// 22 is the default gap, also written back by alignNodes when the field does not
			// parse. Both dependants start disabled because space-evenly starts unchecked.
			_gapTxt = new JTextField("22");
			_gapTxt.setHorizontalAlignment(SwingConstants.RIGHT);
			_fixedGapRBtn.setEnabled(false);
			_gapTxt.setEnabled(false);

			//Stretch nodes
			_lessStretchBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"reduceStrech.gif"));
			fixUpButton(_lessStretchBtn,_i18n.getString("ObjectShrinkTip"));

			// Slider events arrive in this panel's actionPerformed, which turns drag positions
			// into relative stretch steps.
			_stretchSlider = new StretchSlider();
			_stretchSlider.addActionListener(this);
			_stretchSlider.setToolTipText(_i18n.getString("ObjectStretchSliderTip"));
			
			_moreStretchBtn = new JButton(ImageLoader.getImageAsImageIcon(this,sIconPath+"expandStrech.gif"));
			fixUpButton(_moreStretchBtn,_i18n.getString("ObjectStretchTip"));

			// Both axes start checked, matching the initial bHorz and bVert values used by
			// stretchSelectedNodes.
			_horizontalStretchBtn = new JCheckBox(_i18n.getString("stretchHorz"),true);
			_horizontalStretchBtn.setToolTipText(_i18n.getString("ObjectStretchHorzTip"));

			_verticalStretchBtn = new JCheckBox(_i18n.getString("stretchVert"),true);
			_verticalStretchBtn.setToolTipText(_i18n.getString("ObjectStretchVertTip"));
		}
		catch (Exception e)
		{
			// A failure while loading icons or texts is only printed; layoutPanel and the
			// CMapChanged registration below still run.
			e.printStackTrace();
		}
		//
		//--------------------------

		layoutPanel();
		//listen to events so that we can reset stored stretch info, when a cmap changes
		mod._core.registerForModuleEvt(mod, 
												new CMapChangedEvt(), 
												this, 
												"handleCMapChanged", 
												5);
	}


	/**
	 * Arranges the controls in two columns: colour, shadow, shape and width groups on the left,
	 * and background image, alignment and stretch groups on the right, each inside a titled etched
	 * border.
	 */
	public void layoutPanel()
	{
		Font smallFont = new Font("SansSerif", Font.PLAIN, 10);
		Box mainSpl = Box.createHorizontalBox();
		setLayout(new BorderLayout());
		add(mainSpl);
		Box leftLine = Box.createVerticalBox();
		Box rightLine = Box.createVerticalBox();
		mainSpl.add(leftLine);
		mainSpl.add(StylePanel.createExpandingHorizontalSpace()); 
		mainSpl.add(rightLine); 
		mainSpl.add(StylePanel.createExpandingVerticalSpace()); 
		//---------------------
		//Left line
		//

		Box hr0 = Box.createHorizontalBox();
		Box hr1 = Box.createHorizontalBox();
		Box hr2 = Box.createHorizontalBox();
		Box hr3 = Box.createHorizontalBox();
			leftLine.add(hr0);
			leftLine.add(hr1);
			leftLine.add(hr2);
			leftLine.add(hr3);

		//Right line
		//
		Box hrr0 = Box.createHorizontalBox();
		Box hrr1 = Box.createHorizontalBox();
		Box hrr2 = Box.createHorizontalBox();
			rightLine.add(hrr0);
			rightLine.add(StylePanel.createExpandingVerticalSpace()); 
			rightLine.add(hrr1);
			rightLine.add(StylePanel.createExpandingVerticalSpace()); 
			rightLine.add(hrr2);

		//---------------------
		//colors
		//
		hr0.setBorder(BorderFactory.createTitledBorder(
			new EtchedBorder(), _i18n.getString("colorLabel"), TitledBorder.LEFT, TitledBorder.TOP,_dlgFont));
		hr0.add(createExpandingVerticalSpace()); 
		hr0.add(_backColorBtn);
		hr0.add(createExpandingVerticalSpace()); 

		hr1.setBorder(BorderFactory.createTitledBorder(
			new EtchedBorder(), _i18n.getString("shadowLabel"), TitledBorder.LEFT, TitledBorder.TOP,_dlgFont));
		hr1.add(createExpandingVerticalSpace());
		hr1.add(_shadowColorBtn);
		hr1.add(createExpandingVerticalSpace());

		hr2.setBorder(BorderFactory.createTitledBorder(
			new EtchedBorder(), _i18n.getString("shapeLabel"), TitledBorder.LEFT, TitledBorder.TOP,_dlgFont));
		hr2.add(createExpandingVerticalSpace());
		hr2.add(_shapeBtn);
		hr2.add(createExpandingVerticalSpace());

		// The width field is created here rather than in the constructor, so layoutPanel must run
		// before setAttributes or commitStyleChange touch it; the constructor calls it right after
		// building the other controls.
		_widthTxt = new JTextField("");
		// The width field takes the shape button's preferred width and a fixed height of 20, with
		// min, preferred and max all equal so the box layout does not stretch it.
		Dimension maxSize = _shapeBtn.getPreferredSize();
		maxSize.height = 20;
		_widthTxt.setMinimumSize(maxSize);
		_widthTxt.setPreferredSize(new Dimension(maxSize));
		_widthTxt.setMaximumSize(new Dimension(maxSize));
		_widthTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		_widthTxt.setFont(_dlgFont);
		_widthTxt.addActionListener(_actionListener);

		hr3.setBorder(BorderFactory.createTitledBorder(
			new EtchedBorder(), _i18n.getString("Width"), TitledBorder.LEFT, TitledBorder.TOP,_dlgFont));
		hr3.add(createExpandingVerticalSpace());
		hr3.add(_widthTxt);
		hr3.add(createExpandingVerticalSpace());


		//Right line
		//
	   hrr0.setBorder(BorderFactory.createTitledBorder(
			new EtchedBorder(), _i18n.getString("backgroundImageLabel"), TitledBorder.LEFT, TitledBorder.TOP,_dlgFont));

		// Four columns of two buttons each: add and remove image, full and tile, crop and scale,
		// then manual reposition and crop, with a vertical separator after the first and after the
		// third column.
		Box vDrawMode1 = Box.createVerticalBox();
		Box vDrawMode2 = Box.createVerticalBox();
		Box vDrawModeR1 = Box.createVerticalBox();
		Box vDrawModeR2 = Box.createVerticalBox();
		// Each separator is twice a draw-mode button's preferred height so it spans the two
		// buttons stacked in each column.
		int sepHeight = 2 * _biFullBtn.getPreferredSize().height; 
		JSeparator sep;
		Dimension sepDim;
		
		hrr0.add(createExpandingHorizontalSpace());
		hrr0.add(vDrawMode1);
		hrr0.add(createStaticHorizontalSpace(3));
		
		sep = new JSeparator(SwingConstants.VERTICAL);
		sepDim = sep.getPreferredSize();
		sepDim.height = sepHeight;
		sep.setPreferredSize(sepDim);
		sep.setMaximumSize(new Dimension(sepDim));
		hrr0.add(sep);
		
		hrr0.add(createStaticHorizontalSpace(3));
		hrr0.add(vDrawMode2);
		hrr0.add(createStaticHorizontalSpace(3));
		hrr0.add(vDrawModeR1);
		hrr0.add(createStaticHorizontalSpace(3));

		sep = new JSeparator(SwingConstants.VERTICAL);
		sepDim = sep.getPreferredSize();
		sepDim.height = sepHeight;
		sep.setPreferredSize(sepDim);
		sep.setMaximumSize(new Dimension(sepDim));
		hrr0.add(sep);
		
		hrr0.add(createStaticHorizontalSpace(3));
		hrr0.add(vDrawModeR2);
		hrr0.add(createExpandingHorizontalSpace());

		vDrawMode1.add(createExpandingVerticalSpace());
		vDrawMode1.add(_backImageBtn);
		vDrawMode1.add(createExpandingVerticalSpace());
		vDrawMode1.add(_noBackImageBtn);
		vDrawMode1.add(createExpandingVerticalSpace());

		vDrawMode2.add(createExpandingVerticalSpace());
		vDrawMode2.add(_biFullBtn);
		vDrawMode2.add(createExpandingVerticalSpace());
		vDrawMode2.add(_biTileBtn);
		vDrawMode2.add(createExpandingVerticalSpace());

		vDrawModeR1.add(createExpandingVerticalSpace());
		vDrawModeR1.add(_biCropBtn);
		vDrawModeR1.add(createExpandingVerticalSpace());
		vDrawModeR1.add(_biScaleBtn);
		vDrawModeR1.add(createExpandingVerticalSpace());

		vDrawModeR2.add(createExpandingVerticalSpace());
		vDrawModeR2.add(_moveScaleImageBtn);
		vDrawModeR2.add(createExpandingVerticalSpace());
		vDrawModeR2.add(_cropImageBtn);
		vDrawModeR2.add(createExpandingVerticalSpace());
   
		//align node
		//
	   hrr1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
			new EtchedBorder(), _i18n.getString("alignLabel"), TitledBorder.LEFT, TitledBorder.TOP,_dlgFont), BorderFactory.createEmptyBorder(0,0,1,0)));
		_spaceEvenlyRBtn.setBorder(null);
		_spaceEvenlyRBtn.setFont(_dlgFont);
		_spaceEvenlyRBtn.setOpaque(false);

		_fixedGapRBtn.setBorder(null);
		_fixedGapRBtn.setFont(_dlgFont);
		_fixedGapRBtn.setOpaque(false);

		_gapTxt.setFont(_dlgFont);
		// The gap field is pinned to 36 by 20 so it stays small next to the fixed-gap checkbox.
		Dimension gapMaxSz = new Dimension(36, 20);
		_gapTxt.setMinimumSize(gapMaxSz);
		_gapTxt.setPreferredSize(new Dimension(gapMaxSz));
		_gapTxt.setMaximumSize(new Dimension(gapMaxSz));

		//place common row
		Box alignRules = Box.createVerticalBox();
		alignRules.setBackground(Color.red);
		Box alignEvenlyB = Box.createHorizontalBox();
		Box alignFixedGapB = Box.createHorizontalBox();


		// The align picker sits left of two stacked rows: space-evenly on top, fixed gap with its
		// gap field below.
		hrr1.add(_alignModeBtn);
		hrr1.add(createStaticHorizontalSpace(2));
		hrr1.add(alignRules);
			alignRules.add(alignEvenlyB);
			alignRules.add(alignFixedGapB);

			alignEvenlyB.add(_spaceEvenlyRBtn);
			alignEvenlyB.add(createExpandingHorizontalSpace());

			alignFixedGapB.add(_fixedGapRBtn);
			alignFixedGapB.add(_gapTxt);
			alignFixedGapB.add(createExpandingHorizontalSpace());

		//
		//Stretch nodes
		//
		hrr2.setBorder(BorderFactory.createTitledBorder(
			new EtchedBorder(), _i18n.getString("stretchLabel"), TitledBorder.LEFT, TitledBorder.TOP,_dlgFont));

		_horizontalStretchBtn.setFont(_dlgFont);
		_horizontalStretchBtn.setBorder(new EmptyBorder(1, 1, 1, 1));
		_horizontalStretchBtn.setOpaque(false);

		_verticalStretchBtn.setFont(_dlgFont);
		_verticalStretchBtn.setBorder(new EmptyBorder(1, 1, 1, 1));
		_verticalStretchBtn.setOpaque(false);   

		Dimension StnBtnDim = new Dimension(50, 18);

		Box vertical = Box.createVerticalBox();

		// The stretch row holds shrink, slider and grow, followed by the two axis checkboxes
		// stacked vertically.
		hrr2.add(_lessStretchBtn);
		hrr2.add(_stretchSlider);
		hrr2.add(_moreStretchBtn);
		hrr2.add(vertical);
		hrr2.add(createExpandingHorizontalSpace());
		vertical.add(_horizontalStretchBtn);
		vertical.add(_verticalStretchBtn);
	}






	/**
	 * Snapshot of the arguments to setAttributes. The constructor queues the object with
	 * invokeLater itself, so creating one is all that is needed for setAttributes to rerun later
	 * on the event thread with these values.
	 */
	public class setAttributesOnSwingThread implements Runnable
	{
		protected ExtColor backColor;
		protected Icon backImg;
		protected Integer backImgDM;
		protected ExtColor shadowColor;
		protected Integer shape;
		protected Float width;
		public setAttributesOnSwingThread(ExtColor bc, Icon bi, Integer bdm, ExtColor sc, 
													 Integer s, Float w)
		{
			backColor = bc;
			backImg = bi;
			backImgDM = bdm;
			shadowColor = sc; 
			shape = s;
			width = w;
			SwingUtilities.invokeLater(this);
		}
		public void run()
		{
			setAttributes(backColor, backImg, backImgDM, shadowColor, shape, width);
		}
	}

	/**
	 * Shows the given style values in the controls and records each as a client property, which
	 * commitStyleChange and enabling read back as the last known state. Off the event thread it
	 * queues itself and returns at once, so in that case the controls change only later.
	 */
	public void setAttributes(ExtColor backColor, Icon backImg, Integer backImgDM, 
		ExtColor shadowColor, 
		Integer shape, 
		Float width)
	{
		if(!SwingUtilities.isEventDispatchThread())
		{
			new setAttributesOnSwingThread(backColor, backImg, backImgDM, shadowColor, shape, width);
			return;
		}
		// The stored value stays null when no colour is set; the button then shows the panel
		// background instead, and commitStyleChange treats a null stored colour as a change for
		// any pick.
		_backColorBtn.putClientProperty("style", backColor);
		if (backColor == null)
			_backColorBtn.setColor(new ExtColor(this.getBackground()));
		else
			_backColorBtn.setColor(backColor);	
		
		_shadowColorBtn.putClientProperty("style", shadowColor);
		_shadowColorBtn.setEnabled(true);
		
		if (shadowColor == null)
			_shadowColorBtn.setColor(new ExtColor(this.getBackground()));
		else
			_shadowColorBtn.setColor(shadowColor);

		_shapeBtn.putClientProperty("style", shape);
		_shapeBtn.setSelectedValue(shape);

		_widthTxt.putClientProperty("style", width);
		// Both null and -1 show an empty field; commitStyleChange maps an empty field back to -1.
		if ((width != null) && (width.intValue() != -1))
			_widthTxt.setText(String.valueOf(width.intValue()));
		else 
			_widthTxt.setText("");
		
		_backImageBtn.putClientProperty("style", backImg);
		_backImageBtn.putClientProperty("styleDM", backImgDM);

		// The background image controls need at least one GraphicalNode in the selection; the scan
		// stops at the first one found.
		boolean nodeIsSelected = false;
		if (_styleMod._currentCMap != null)
		{
			Enumeration selectedEntitys = 
				_styleMod._currentCMap.getSelectedGraphicalEntitys();
			while (!nodeIsSelected && selectedEntitys.hasMoreElements())
				if (selectedEntitys.nextElement() instanceof GraphicalNode)
					nodeIsSelected = true;
		}

		_backImageBtn.setEnabled(nodeIsSelected);

		// Draw mode 1 goes with having no image (commitStyleChange sets it when the image is
		// removed), so it disables the draw-mode buttons just as a missing image does. Otherwise
		// the button matching the mode is marked selected: 5 or null full, 2 tile, 4 crop, 3
		// scale. Manual reposition and crop stay disabled in both branches.
		if (!nodeIsSelected || (backImg == null) || ((backImgDM != null) && (backImgDM.intValue() == 1)))
		{
			_noBackImageBtn.setEnabled(false);
			_biFullBtn.setEnabled(false);
			_biTileBtn.setEnabled(false);
			_biCropBtn.setEnabled(false);
			_biScaleBtn.setEnabled(false);
			_biFullBtn.setSelected(false);
			_biTileBtn.setSelected(false);
			_biCropBtn.setSelected(false);
			_biScaleBtn.setSelected(false);
			_moveScaleImageBtn.setEnabled(false);
			_cropImageBtn.setEnabled(false);
		}
		else
		{
			_noBackImageBtn.setEnabled(true);
			_biFullBtn.setEnabled(true);
			_biTileBtn.setEnabled(true);
			_biCropBtn.setEnabled(true);
			_biScaleBtn.setEnabled(true);
			_moveScaleImageBtn.setEnabled(false);
			_cropImageBtn.setEnabled(false);

			_biFullBtn.setSelected((backImgDM == null) ||
									 (backImgDM.intValue() == 5)); 
			_biTileBtn.setSelected((backImgDM != null) &&
									 (backImgDM.intValue() == 2)); 
			_biCropBtn.setSelected((backImgDM != null) &&
									 (backImgDM.intValue() == 4)); 
			_biScaleBtn.setSelected((backImgDM != null) &&
									 (backImgDM.intValue() == 3)); 
		}
		
		updateToggleBtn(_biFullBtn);
		updateToggleBtn(_biTileBtn);
		updateToggleBtn(_biCropBtn);
		updateToggleBtn(_biScaleBtn);

		/* default = none selected */
		_alignModeBtn.setSelectedValue(null);

		Enumeration selectedEntitys = 
			_styleMod.getCurrentCMapComponent().getSelectedGraphicalEntitys();
		// Counting stops at two PositionalEntities, the minimum align and stretch need; with
		// fewer, the align picker, space-evenly and all stretch controls are disabled.
		int i = 0;
		while (   (i < 2)
					 && selectedEntitys.hasMoreElements())
		{
			if (selectedEntitys.nextElement() instanceof PositionalEntity)
				i++;
		}
		if(i<2) {
			_alignModeBtn.setEnabled(false);

			_spaceEvenlyRBtn.setEnabled(false);

			_lessStretchBtn.setEnabled(false);
			_stretchSlider.setEnabled(false);
			_moreStretchBtn.setEnabled(false);

			_horizontalStretchBtn.setEnabled(false);
			_verticalStretchBtn.setEnabled(false);
		}
		else {
			_alignModeBtn.setEnabled(true);

			_spaceEvenlyRBtn.setEnabled(true);

			_lessStretchBtn.setEnabled(true);
			_stretchSlider.setEnabled(true);
			_moreStretchBtn.setEnabled(true);

			_horizontalStretchBtn.setEnabled(true);
			_verticalStretchBtn.setEnabled(true);
		}

		//make consistent with other spread options
		if(_spaceEvenlyRBtn.isEnabled() && _spaceEvenlyRBtn.isSelected()) 
		{
			// Same rule as the space-evenly listener, but also requiring the checkbox to be
			// enabled, since it may have just been disabled above while still checked.
			_fixedGapRBtn.setEnabled(true);
			if(_fixedGapRBtn.isSelected())
				_gapTxt.setEnabled(true);
			else
				_gapTxt.setEnabled(false);
		}
		else
		{
			_fixedGapRBtn.setEnabled(false);
			_gapTxt.setEnabled(false);
		}

	}   // setAttributes

	
	/**
	 * Runs commitStyleChange on a new daemon thread that the constructor starts itself; used when
	 * a commit is requested on the event thread, so the dialog handling, server lookups and
	 * attribute sends happen off that thread.
	 */
	public class commitStyleChangeOnNonSwingThread implements Runnable
	{
		protected Object obj;
		protected int selection;
		public commitStyleChangeOnNonSwingThread(Object oObj, int iSel)
		{
			obj = oObj;
			selection = iSel;
			Thread t = new Thread(this,"BoxPanel-CommitStyle");
			t.setDaemon(true);
			t.start();
		}
		public void run()
		{
			commitStyleChange(obj, selection);
		}
	}
	/**
	 * obj is the control that changed. Each branch compares that control's state with the value
	 * setAttributes stored and returns early when nothing changed; otherwise it fills its_property
	 * and its_value, which are sent near the end. The align and stretch branches send no style
	 * attribute, and every commit that gets past its branch ends by refreshing the controls.
	 */
	@Override
	public void commitStyleChange(Object obj, int selection)
	{
		if(!isEnabled())
		{
			return;
		}
		// From the event thread the call is handed to a daemon thread and returns, so everything
		// below runs off the event thread.
		if(SwingUtilities.isEventDispatchThread())
		{
			new commitStyleChangeOnNonSwingThread(obj, selection);
			return;
		}
		
		ExtColor backColor = (ExtColor)_backColorBtn.getClientProperty("style");
		Icon backImg = (Icon)_backImageBtn.getClientProperty("style");
		Integer backImgDM = (Integer)_backImageBtn.getClientProperty("styleDM");
		ExtColor shadowColor = (ExtColor)_shadowColorBtn.getClientProperty("style");
		Integer shape = (Integer)_shapeBtn.getClientProperty("style");
		Float width = (Float)_widthTxt.getClientProperty("style");
		
		String its_property = null;
		Object its_value = null;
		// One id shared by every attribute this commit sends, such as the shadow colour together
		// with border.has.shadow, or a draw mode together with its bitmap.
		ObjectId executionId = new ObjectId();

		//   ## PROBABLY NEED TO DO SOME NUMBER RANGE CHECK ON VALUE
		if (obj == _backColorBtn)
		{
			// A null stored colour, a null picked colour or a different one all count as a change,
			// so clearing the colour is also sent.
			if ((backColor == null) || (_backColorBtn._currentColor == null) || (!_backColorBtn._currentColor.equals(backColor)))
			{
				its_property = "background.color";
				backColor = _backColorBtn._currentColor;
				its_value = backColor;
			}
			else
				return;
		}
                
		else if (obj == _shadowColorBtn)
		{
			// Shadow is sent as two attributes: the colour immediately, then border.has.shadow at
			// the end, which is true only for a non-null, non-transparent colour. Picking a
			// transparent colour therefore sends that colour and false.
			if ((shadowColor == null) || (_shadowColorBtn._currentColor == null) || (!_shadowColorBtn._currentColor.equals(shadowColor)))
			{ // We know that the color has changed
				its_property = "border.shadow.color";
				shadowColor = _shadowColorBtn._currentColor; 
				its_value = shadowColor;
				_styleMod.setSelectedEntitiesAttribute(its_property
					, its_value, executionId);
				System.out.println("Shadow Color is "+ (shadowColor == null ? "null" : shadowColor.toString()) +
									 " isTrans = "+ (shadowColor != null && shadowColor.isTransparent() ? "TRUE" : "FALSE"));
				System.out.println("Shadow is "+ (shadowColor != null && !shadowColor.isTransparent() ? "On" : "Off"));
				its_property = "border.has.shadow";
				its_value = new Boolean(shadowColor != null && !shadowColor.isTransparent());
			}
			else
			{
				System.out.println("No Change in shadow Color!");
				return;
			}
		}

		else if (obj == _shapeBtn)
		{
			Integer newShape = (Integer)_shapeBtn.getSelectedValue();
			// Unchanged shape returns with nothing sent; a null on either side counts as a change,
			// so the null picker value is sent too.
			if ((shape == null) || (newShape == null) || (newShape.intValue()!=shape.intValue()))
			{
				its_property = "border.shape";
				shape = newShape;
				its_value = newShape;
			}
			else
				return;
		}
                
		else if (obj == _backImageBtn)
		{ // show image picker dialog

			// first, confirm the operation
			if (backImg != null)
			{// ask permission to change image
				// Replacing an existing image needs confirmation; any answer other than the first
				// choice, Yes, cancels the commit.
				String[] choices = new String[]{_i18n.getString("Yes"), _i18n.getString("No")};

				if (CoreOptionPane.showMessage(_styleMod._coreWnd, _i18n.getString("changeBackgroundImage"), _i18n.getString("changeBackgroundImageText"), choices, _i18n.getString("selectLabel"))   != 0)
					return;
			}



			CMapComponent cmComp = _styleMod.getCurrentCMapComponent();
			FolderFetcher fFetcher = _styleMod.getFolderFetcher();
				
			// The image chooser starts in the folder of the current map's resource, found in up to
			// three steps: a cached lookup through the folder fetcher, else the local root when
			// the map lives on the local server, else place info asked of the remote server. If
			// all fail, the dialog opens with no starting entry.
			ResourceInfo startDir = cmComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
			ViewEntry startingEntry = null;

			try  // find the cached entry
			{
				// Looked up with fixed guest credentials; any exception here falls through to the
				// local or remote root lookup.
				ResourceInfo rinf = fFetcher.getResourceInfo(startDir.getCachedServerId(), startDir.getCachedProjectId(), startDir.getCachedProjectId(), "guest", "guest", null);
				startingEntry = new ViewEntry(rinf);
			}
			catch (Exception e)
			{
				try  // no cached entry, find either local or remote root
				{
					ResourceInfo rinf = fFetcher.getLocalInfo();
					PlaceInfo pInfo = null;

					// if it is local folder
					if (rinf.getCachedServerId().toString().equals(startDir.getCachedServerId().toString()))
					{
						startingEntry = new ViewEntry(rinf);
					} // else remote folder
					else
					{
						// The remote lookup posts a GetPlaceInfoEvt and waits through the
						// EventSynchronizer for one GetPlaceInfoRepEvt reply, whose place info
						// becomes the starting entry.
						ServerInfo sInfo = ServerList.getServerList().getServerInfo(startDir.getCachedServerId());
						GetPlaceInfoEvt evt = null;
						evt = new GetPlaceInfoEvt(_styleMod, sInfo, "guest", "guest", null);

                                    		EventSynchronizer evtSynchronizer = new EventSynchronizer(_styleMod._core, _styleMod);

						evtSynchronizer.addEventToPost(evt);
						evtSynchronizer.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
						evtSynchronizer.setNrExpectedReplies(1);
						evtSynchronizer.setTimeout(-1);
						evtSynchronizer.go(0L, 17); 
						
						// A missing reply shows up as an exception here and is caught below,
						// leaving startingEntry null.
						pInfo = ((GetPlaceInfoRepEvt) evtSynchronizer.getReplyEvent())._placeInfo;
						startingEntry = new ViewEntry(pInfo);
					}
				} 
				catch (Exception err)
				{
					err.printStackTrace(); // this should not happen
					startingEntry = null;
				}
			}

			OpenDialog fopen = new OpenDialog(fFetcher, OpenDialog.IMAGE_SELECTION_MODE, _styleMod._coreWnd, startingEntry); 

			fopen.setTitle(_i18n.getString("setBackgroundImage"));
			fopen.centerOnCoreWnd();

			if (fopen.showDlg() == OpenDialog.OK_SELECTED)
			{
				// selected item
				ResourceInfo THEitem = fopen.getSelectedItem();

				// validate it
				if (THEitem == null)
					return;

				// The chosen resource is loaded through the style module and cast to ExtIcon; if
				// it is null or its image is not supported by Java, the commit ends with nothing
				// sent.
				backImg = _styleMod.getImage(THEitem);
				if ((backImg == null) || (!((ExtIcon)backImg).isImageSupportedByJava()))
					return;
        
				System.out.println("SS: Commiting change in background image");
			}
			else
				return;

			its_property = "background.bitmap";
			its_value = backImg;
			// A new image with no draw mode or mode 1 gets full mode 5 first, so one draw-mode
			// button shows as selected once setAttributes runs.
			if ((backImgDM == null) || (backImgDM.intValue() == 1))
			{
				backImgDM = new Integer(5);
				_styleMod.setSelectedEntitiesAttribute("background.bitmap.draw_mode", backImgDM, executionId);
			}
            
		}
                
		else if (obj == _noBackImageBtn)
		{
			// removing image
			
			if (backImg != null)
			{
				// Only acts when an image is set: draw mode 1 is sent before the null bitmap. With
				// no image nothing is sent and the controls are only refreshed.
				its_property = "background.bitmap";
				backImg = null;
				its_value = null;
						
				// we also change the draw mode
				backImgDM = new Integer(1);
				_styleMod.setSelectedEntitiesAttribute("background.bitmap.draw_mode", backImgDM, executionId);
			}
		}

		else if (obj == _biFullBtn)
		{
			// Each draw-mode button sends its own fixed mode value: full 5, scale 3, tile 2, crop
			// 4, the same values setAttributes uses to pick the selected button.
			its_property = "background.bitmap.draw_mode";
			backImgDM = new Integer(5);
			its_value = backImgDM;
			
		}

		else if (obj == _biScaleBtn)
		{
			its_property = "background.bitmap.draw_mode";
			backImgDM = new Integer(3);
			its_value = backImgDM;
		}

		else if (obj == _biTileBtn)
		{
			its_property = "background.bitmap.draw_mode";
			backImgDM = new Integer(2);
			its_value = backImgDM;
		}

		else if (obj == _biCropBtn)
		{
			its_property = "background.bitmap.draw_mode";
			backImgDM = new Integer(4);
			its_value = backImgDM;
		}

		else if (obj == _alignModeBtn)
		{
			// no style property change is sent
			alignNodes();
		}

		else if (obj == _lessStretchBtn)
		{
			// no style property change is sent
			stretchSelectedNodes(-CLICK_STRETCH_PERCENTAGE);
		}

		else if (obj == _moreStretchBtn)
		{
			// no style property change is sent
			stretchSelectedNodes(CLICK_STRETCH_PERCENTAGE);
		}

		else if (obj == _widthTxt) {
			// Empty text stands for -1. Unparsable text leaves newWidth at -999, which, like any
			// value below -1, is rejected: the field reverts to the stored width, or to empty when
			// that is null or -1, and a beep sounds. For example "abc" with a stored width of 120
			// puts "120" back.
			String txt = _widthTxt.getText().trim();
			if (txt.length() <= 0) {
				txt = "-1";
			}
			int newWidth = -999;
			try {
				newWidth = Integer.parseInt(txt);
			}
			catch (NumberFormatException nfe) {
			}
			if (newWidth < -1) { // - 2 ...is it really meaningful to treat it this way?
				txt = "";
				if ((width != null) && (width.intValue() > -1))
					txt = ""+width.intValue();
				_widthTxt.setText(txt);
				java.awt.Toolkit.getDefaultToolkit().beep();
				return;
			}
			else if ((width == null) || (width.intValue()!=newWidth)) {
				// A changed width is sent twice, text.max.width as a Float right away and width as
				// an Integer at the end; text "200" with a stored 150 sends both with 200.
				its_property = "text.max.width";
				width = new Float(newWidth);
				its_value = new Integer(newWidth);
				System.out.println("SS: Committing "+ its_property);
				_styleMod.setSelectedEntitiesAttribute(its_property
					, width, executionId); 
				its_property = "width";
				its_value = new Integer(newWidth);
			}
			else
				return;
		}

		//-------------------------------------------
		// the actual sends of any attribute changes
		if (its_property != null)
		{
			// Sends the single remaining attribute for this commit, if any branch chose one, under
			// the shared execution id.
			System.out.println("SS: Committing "+ its_property);
			_styleMod.setSelectedEntitiesAttribute(its_property
				, its_value, executionId); 
		}

		// Refreshes the controls from the updated values. As this thread is not the event thread,
		// setAttributes queues the refresh there; it also stores the client properties the next
		// commit compares against.
		setAttributes(backColor, backImg, backImgDM, shadowColor, shape, width);
					  
	}   // commitStyleChange


	/**
	 * Queued with invokeLater by its own constructor even when already on the event thread, so
	 * setEnabled always takes effect later.
	 */
	public class setEnabledOnSwingThread implements Runnable
	{
		protected boolean bEnabled;
		public setEnabledOnSwingThread(boolean be)
		{
			bEnabled = be;
			SwingUtilities.invokeLater(this);
		}
		public void run()
		{
			
			if (bEnabled == false)
			{// disabling
				setCompDisabled(_backColorBtn);
				setCompDisabled(_shadowColorBtn);
				setCompDisabled(_shapeBtn);

				setCompDisabled(_backImageBtn);
				setCompDisabled(_noBackImageBtn);

				setCompDisabled(_biFullBtn);
				setCompDisabled(_biTileBtn);
				setCompDisabled(_biCropBtn);
				setCompDisabled(_biScaleBtn);
				setCompDisabled(_moveScaleImageBtn);
				setCompDisabled(_cropImageBtn);

				setCompDisabled(_alignModeBtn);

				_spaceEvenlyRBtn.setEnabled(false);

				_fixedGapRBtn.setEnabled(false);
				_gapTxt.setEnabled(false);
				_gapTxt.setEditable(false);

				setCompDisabled(_lessStretchBtn);
				_stretchSlider.setEnabled(false);
				setCompDisabled(_moreStretchBtn);

				_horizontalStretchBtn.setEnabled(false);
				_verticalStretchBtn.setEnabled(false);
						
				_widthTxt.setEnabled(false);
				_widthTxt.setEditable(false);
			}
			else
			{// enabling
				// Enabling turns the style controls on but leaves align, space-evenly and stretch
				// off; setAttributes below re-enables them from the current selection and
				// re-derives the background image buttons from the stored style values.
				_backColorBtn.setEnabled(true);
				_shadowColorBtn.setEnabled(true);
				_shapeBtn.setEnabled(true);

				_backImageBtn.setEnabled(true);
				_noBackImageBtn.setEnabled(true);

				_biFullBtn.setEnabled(true);
				_biTileBtn.setEnabled(true);
				_biCropBtn.setEnabled(true);
				_biScaleBtn.setEnabled(true);
				_moveScaleImageBtn.setEnabled(false);
				_cropImageBtn.setEnabled(false);

				_alignModeBtn.setEnabled(false);
				_gapTxt.setEditable(true);

				_spaceEvenlyRBtn.setEnabled(false);

				_lessStretchBtn.setEnabled(false);
				_stretchSlider.setEnabled(false);
				_moreStretchBtn.setEnabled(false);                    

				_horizontalStretchBtn.setEnabled(false);
				_verticalStretchBtn.setEnabled(false);

				_widthTxt.setEnabled(true);
				_widthTxt.setEditable(true);

				ExtColor backColor = (ExtColor)_backColorBtn.getClientProperty("style");
				Icon backImg = (Icon)_backImageBtn.getClientProperty("style");
				Integer backImgDM = (Integer)_backImageBtn.getClientProperty("styleDM");
				ExtColor shadowColor = (ExtColor)_shadowColorBtn.getClientProperty("style");
				Integer shape = (Integer)_shapeBtn.getClientProperty("style");
				Float width = (Float)_widthTxt.getClientProperty("style");

				setAttributes(backColor, backImg, backImgDM, shadowColor, shape, width);
			}
			superSetEnabled(bEnabled);
		}
	}


	/** Enables or disables the panel's controls on the Swing thread. */
	@Override
	public void setEnabled(boolean b) {
		new setEnabledOnSwingThread(b);
	}

	/**
	 * Slider drags become relative stretch steps: each event stretches by the change since the
	 * last position, so positions 5 then 8 stretch by 5 and then 3 percentage points.
	 * slider_clicked applies the position as one step without updating the last position, and
	 * slider_finished resets it to 0 for the next drag.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() != _stretchSlider)
			return;

		int iNewPos = _stretchSlider.getSliderPos();
		if(e.getActionCommand().equalsIgnoreCase("slider_finished")) {
			iLastSliderPos = 0;
			return;
		}
		if(e.getActionCommand().equalsIgnoreCase("slider_clicked")) {
			stretchSelectedNodes(iNewPos);
			return;
		}
		stretchSelectedNodes(iNewPos-iLastSliderPos);
		iLastSliderPos = iNewPos;

	}

	
	/**
	 * If a message arrives indicating that the CmapChanged, clear up stored stretch data, if it did not originate here.
	 * @param cce
	 */
	public void handleCMapChanged(CMapChangedEvt cce) {
		// Registered by name in the constructor, so renaming this method breaks that registration.
		// Changes whose originating module is the style module keep the cache so a stretch can
		// continue; any other change makes the next stretch recache positions.
		if(cce.getOriginatingModule() != _styleMod) 
			vStretchEntitys.removeAllElements();
	}





	//----------------------------------------------------------------------------------------------------
	//these are used for the "stretching" feature where we save the node info the first time we stretch
	//and use that with the slider to adjust as necessary. 
	protected int iLastSliderPos = 0;
	/**
	 * Centre of the union of the cached entities' bounds; each stretch scales an origin's distance
	 * from it. null means nothing is cached.
	 */
	protected java.awt.Point ptCenter = null;
	
	//the PositionalEntity objects currently being stretched
	protected Vector vStretchEntitys = new Vector(11);
	/**
	 * One StretchInfo per entity in vStretchEntitys, rebuilt together with it whenever the
	 * selection or axis choice changes.
	 */
	protected Vector vStretchInfos = new Vector(11);//StretchInfo objects, stored in a way that's convenient for stretching
	/**
	 * Running scale factor applied to the cached origins; 1.0 means original positions, and each
	 * stretch step is added to it.
	 */
	protected double dLastPercent = 1.0;
	/**
	 * Axis flags from the previous stretch; a change in either checkbox forces a recache.
	 */
	protected boolean bHorz = true, bVert = true;

	/**
	 * Get the currently selected PositionalEntities, and supposedly to stretch them by some percentage. Different code paths for when nodes have changed or haven't. 
	 * If nodes have changed, we have to recache bounds and position, etc for recalculating the newly requested position coordinates.
	 * @param percent
	 */
	protected void stretchSelectedNodes(final int percent) {
		// The stretch state and the Swing controls are used on the Swing thread only; a commit
		// thread hands its step over to it.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					stretchSelectedNodes(percent);
				}
			});
			return;
		}
		
		CMapComponent cmComp = _styleMod.getCurrentCMapComponent();
		Enumeration selEntitysE = cmComp.getSelectedGraphicalEntitys();
		DrawingContext dc = cmComp.getDrawingContext();
		// Set when the axis checkboxes, the set of selected entities or their count differ from
		// the cached state.
		boolean bSelChanged = false;
		if(bHorz != _horizontalStretchBtn.isSelected()
			|| bVert != _verticalStretchBtn.isSelected())
			bSelChanged = true;
		bHorz = _horizontalStretchBtn.isSelected();
		bVert = _verticalStretchBtn.isSelected();
		
		// percent is in percentage points: 10 becomes 0.10 and is added to the running factor, not
		// multiplied into it.
		double dRequestedPercent = percent/100.0;//100% = "100.0" hence the division
		// With both boxes unchecked both axes are stretched. Both flags are then stored as true
		// while the boxes stay unchecked, so the next call sees a mismatch and recaches again.
		if(!bHorz && !bVert) {	bVert = true; bHorz = true; }
         
		//traverse the concept map nodes and store a reference
		Vector vEntitys = new Vector(vStretchInfos.size());
	
		Object temp = null;
		while(selEntitysE.hasMoreElements()) {
			temp = selEntitysE.nextElement();
			if(temp instanceof PositionalEntity) {
				vEntitys.add(temp);
				if(!vStretchEntitys.contains(temp))
					bSelChanged = true;
			}
		}
		// A selection that gained or swapped entities is caught by the contains check above; one
		// that only lost entities is caught by this size comparison.
		if(vEntitys.size()!=vStretchEntitys.size()) {
			bSelChanged = true;
		}
		// Recaching restarts from the entities' current positions with factor 1 and slider
		// position 0, so earlier stretches become the new baseline.
		if(bSelChanged) {
			//clear some stuff to indicate that it's changed
			iLastSliderPos = 0;
			ptCenter = null;
			dLastPercent = 1;
			StretchInfo sI = null;
			java.awt.Rectangle rContainer = null, r;

			//recache bounds and center
			vStretchInfos = new Vector(vEntitys.size());
			vStretchEntitys = new Vector(vEntitys.size());
			Enumeration e = vEntitys.elements();
			while(e.hasMoreElements()) {
				sI = new StretchInfo();
				sI.pe = (PositionalEntity)e.nextElement();
				// Origins come from getX and getY, while the centre comes from the drawn bounds,
				// so each origin keeps its own offset from its box.
				sI.ptOrigPos.x = sI.pe.getX(); sI.ptOrigPos.y = sI.pe.getY();
				r = ((GraphicalEntity)sI.pe).getBounds(dc);
				if(rContainer == null)
					rContainer = r;
				else
					rContainer.add(r);
				vStretchInfos.add(sI);
				vStretchEntitys.add(sI.pe);
			}//end while
			// Nothing positional selected leaves rContainer and therefore ptCenter null, which the
			// check below handles.
			if(rContainer != null)
				ptCenter = new java.awt.Point((int)rContainer.getCenterX(), (int)rContainer.getCenterY());			
		}//end if bSelChanged

		// With nothing cached the stretch state is reset and no event is posted.
		if(ptCenter == null || vStretchInfos == null || vStretchInfos.isEmpty()) {
			ptCenter = null; dLastPercent = 1; vStretchInfos = new Vector(11);
			return;
		}
		
		//calculate requested percent change
		double newPercent = dRequestedPercent+dLastPercent;
		
		// With a cached origin x of 200, centre x 100 and factor 1.0, a +10 step gives 1.1 and x =
		// (int)(1.1 * 100) + 100 = 210; a later -10 step gives 1.0 and x 200 again, because points
		// are always computed from the cached originals rather than the moved positions.
		CMapModifyVectorOfEntitiesLocationEvt mve = new CMapModifyVectorOfEntitiesLocationEvt(_styleMod);
		// Only the first move after a recache carries a null action id; later steps of the same
		// stretch use CMapEvt.ignoreActionId.
		mve._actionId = bSelChanged ? null : CMapEvt.ignoreActionId;
		mve._cmapComp = cmComp;
		mve._vEntities = vEntitys;
		Vector vNewVals = new Vector(vStretchInfos.size());
		mve._vExtPointValues = vNewVals;

		StretchInfo sI;
		for(int i = 0; i < vStretchInfos.size(); i++) {
			sI = (StretchInfo)vStretchInfos.elementAt(i);
			ExtPoint currentVal = new ExtPoint(sI.ptOrigPos.x, sI.ptOrigPos.y);
			if(bHorz)
				currentVal.x= (int)(newPercent*(sI.ptOrigPos.x - ptCenter.x))
							+ptCenter.x;
			if(bVert)
				currentVal.y= (int)(newPercent*(sI.ptOrigPos.y - ptCenter.y))
							+ptCenter.y;
			vNewVals.add(currentVal);
		}
		try {
			_styleMod._core.postModuleEvt(mve);
		}
		catch(Exception e) { e.printStackTrace(); }
		// Stored after the post attempt, so the next step adds to this factor.
		dLastPercent = newPercent;
		return;
	}//end stretch

	
	
	/** Lay out all currently-selected PositionalEntities according to the "apparent"
	   ordering from a human perspective (or possibly not, depending on the 
	   bAlignmentBasedOnPosition switch). The type of alignment (one of AH_LEFT,
	   AH_RIGHT, AH_CENTER...) is taken from the align mode button.
	*/
	protected void alignNodes() {
		// commitStyleChange calls this when the align picker reports a change; its selected value
		// is unboxed directly as the alignment mode.
		int mode = ((Integer)_alignModeBtn.getSelectedValue()).intValue();
		CMapComponent cmComp = _styleMod.getCurrentCMapComponent();
		Enumeration selectedEntitys = cmComp.getSelectedGraphicalEntitys();
		DrawingContext dc = cmComp.getDrawingContext();
		
		// Left, centre and right alignment line nodes up along x, so they are treated as a
		// vertical stack and spaced along y; the top, middle and bottom modes are spaced along x.
		boolean bVert = (mode == AH_LEFT || mode == AH_CENTER || mode == AH_RIGHT);

		//traverse the concept map nodes for the PositionalEntitys
		Vector v = new Vector(11);
		Object temp = null;
		//going to send this to the model layer
		while(selectedEntitys.hasMoreElements()) {
			temp = selectedEntitys.nextElement();
			if(temp instanceof PositionalEntity) 
				v.add(temp);
		}
		//the following vector references the nodes and their new, proper locations
		//entities = entities. vRefPoints = points
		Vector vRefPoints = new Vector(v.size()-1);
		// Sorting by position makes the reference node and the spacing order follow the nodes'
		// coordinates; without it the selection's enumeration order is used.
		if(bAlignmentBasedOnPosition) {
			//sort the vector
			v = GeneralUtils.sortEntitysByCoords(v, bVert, 1, dc);
		}
		CMapModifyVectorOfEntitiesLocationEvt mve = new CMapModifyVectorOfEntitiesLocationEvt(_styleMod);
		mve._cmapComp = cmComp;
		mve._vEntities = v;
		mve._vExtPointValues = vRefPoints;
		
		// The first entity is the reference: its bounds mainO give the target edge and the start
		// of spacing. Because mve holds this same vector, removing it also drops it from the
		// event, so the reference does not move and the points added in the loop pair up with the
		// remaining entities.
		PositionalEntity pe = (PositionalEntity)v.elementAt(0);
		v.removeElementAt(0);
		java.awt.Rectangle mainO = ((GraphicalEntity)pe).getBounds(dc);
		java.awt.Rectangle otherBounds = null;
		
		// A fixed gap counts only while its checkbox is enabled and selected; otherwise the gap is
		// measured from the first two nodes.
		boolean bEvenlySpace = _spaceEvenlyRBtn.isSelected(), bUseFixedGap = (_fixedGapRBtn.isEnabled() && _fixedGapRBtn.isSelected()) ;
		int gap = 0;

		if(bEvenlySpace)
			if(bUseFixedGap) {
				try {
					// Unparsable gap text is replaced with the default 22 and that value is used.
					gap = Integer.parseInt(_gapTxt.getText());
				}
				catch(Exception e) {
					_gapTxt.setText("22"); gap = 22;
				}
			}
			else { //check the first and second, to see if there is a particular gap
				// The measured gap is the space between the reference's far edge and the next
				// node: reference y 100 and height 40 with the next node at y 160 gives 20.
				// Overlapping nodes give 0 or less, which becomes 1.
				otherBounds = ((GraphicalEntity)(Object)(v.elementAt(0))).getBounds(dc);
				if(bVert)
					gap = otherBounds.y - (mainO.y + mainO.height);
				else
					gap = otherBounds.x - (mainO.x + mainO.width);
				if(gap <= 0) gap = 1;
			}

		Enumeration others = v.elements();
		Point otherPoint;		//offset between a node's coords and the origin of its bounds
        // travel is where the next node's bounds start: reference at y 100 with height 40 and gap
        // 10 gives 150; a node 30 high placed there moves travel to 190.
        int travel = mainO.x+mainO.width+gap;
		if(bVert) 
			travel = mainO.y + mainO.height + gap;
		while(others.hasMoreElements()) {
			pe = (PositionalEntity)others.nextElement();
			otherBounds = ((GraphicalEntity)pe).getBounds(dc);
			ExtPoint rPoint = new ExtPoint(pe.getX(), pe.getY());
			// Offset from the bounds origin to the node's own coordinates, so positions are
			// computed on the bounds and converted back: node x 120 with bounds x 100 gives offset
			// 20, and left-aligning to mainO.x 50 sets x to 70.
			otherPoint = new java.awt.Point(rPoint.x - otherBounds.x, rPoint.y - otherBounds.y); //the two origins are the node coords and the bounds origin, respectively. 
			vRefPoints.add(rPoint);
			//1. calculate the new coords for the rPoint
			switch (mode)
			{
				case AH_LEFT:
					rPoint.x= mainO.x+otherPoint.x;
					break;
		                
				// Centres the bounds on the reference: mainO.x 50 and width 100 with a node 40
				// wide put its bounds at 50 + 30 = 80, plus the offset.
				case AH_CENTER:
					rPoint.x= mainO.x + (mainO.width 
							  - otherBounds.width)/ 2 +otherPoint.x;
					break;
		            
				case AH_RIGHT:
					rPoint.x  = mainO.x 
								  + mainO.width
								  - otherBounds.width+otherPoint.x;
					break;
		            
				case AV_TOP:
					rPoint.y=mainO.y+otherPoint.y;
					break;
		                
				case AV_CENTER:
					rPoint.y = mainO.y + (mainO.height
							  - otherBounds.height)/ 2 +otherPoint.y;
								   break;
		            
				case AV_BOTTOM:
					rPoint.y = mainO.y 
								  + mainO.height
								  - otherBounds.height+otherPoint.y;
					break;
		                
				default:
					break;
			}
			//2. now space evenly if required
			if(bEvenlySpace) {
					// Spacing sets the axis the alignment leaves alone, so it does not overwrite
					// the aligned coordinate.
					if(bVert)  {//here rPoint.y gets travel
						rPoint.y = travel + otherPoint.y;
						travel += gap+otherBounds.height;
					}
					else		 { //here rPoint.x gets travel
						rPoint.x = travel + otherPoint.x;
						travel += gap+otherBounds.width;
					}
			}//end if bEvenlySpace
		}//end while
		//send the message to the model
		try {
			_styleMod._core.postModuleEvt(mve);
			// Clearing vStretchEntitys makes the next stretch recache from the aligned positions.
			vStretchEntitys.removeAllElements();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Read by alignNodes to decide whether the selection is sorted by coordinates before aligning.
	 */
	public static boolean bAlignmentBasedOnPosition = true;
	private ColorPickerButton _backColorBtn;
	private ColorPickerButton _shadowColorBtn;
	private IconPickerButton _shapeBtn;
	private JTextField _widthTxt;
	private JButton _backImageBtn;
	private JButton _noBackImageBtn;
	private JButton _biFullBtn;
	private JButton _biTileBtn;
	private JButton _biCropBtn;
	private JButton _biScaleBtn;
	private JButton _moveScaleImageBtn;
	private JButton _cropImageBtn;

	private IconPickerButton _alignModeBtn;
	private JCheckBox _spaceEvenlyRBtn;
	private JCheckBox _fixedGapRBtn;
	private JTextField _gapTxt;

	private JButton _lessStretchBtn;
	private StretchSlider _stretchSlider;
	private JButton _moreStretchBtn;
	private JCheckBox _horizontalStretchBtn;
	private JCheckBox _verticalStretchBtn;

	/**
	 * Alignment codes used both as align picker values and in alignNodes' switch: 0 to 2 align
	 * along x and space on y, 3 to 5 align along y and space on x.
	 */
	public static final int AH_LEFT			= 0;
	public static final int AH_CENTER			= 1;
	public static final int AH_RIGHT			= 2;
	public static final int AV_TOP			= 3;
	public static final int AV_CENTER		= 4;
	public static final int AV_BOTTOM		= 5;


	/**
	 * Pairs an entity with the origin captured when the stretch cache was built; every stretch
	 * step computes from this origin.
	 */
	public class StretchInfo {
		PositionalEntity pe = null;
		Point ptOrigPos = new Point();
	}



	/**
	 * Step size of the shrink and grow buttons, in percentage points added to or taken from the
	 * running stretch factor.
	 */
	protected static final int CLICK_STRETCH_PERCENTAGE = 10;

}   // class BoxPanel
