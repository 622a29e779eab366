/*
 * A four-item menu whose highlight moves with up/down keys or taps on two measured areas, wrapping
 * at either end. setupWorld builds the sprite layer and records the up, down and text rectangles.
 * setupActors places the menu text in menuBounds, so it only works after setupWorld has run.
 * update polls input only while not paused, and entry 0 in handleSelection switches the current
 * scene's state.
 */
package unnamed;

public class MenuScreen extends LevelScreen
{
	private Label menuText;
	/**
	 * Hit rectangles for stepping the highlight, measured from regions 0 and 1 of the sprite just
	 * before the first item tile.
	 */
	private int[] upBounds,downBounds;
	private int[] menuBounds;
	private SpriteLayer menuLayer;
	/**
	 * Layer index of the first of the four item tiles; item i sits at firstItemTile+i.
	 */
	private int firstItemTile;
	private final int itemCount=4;
	private int selectedIndex;
	
	public MenuScreen()
	{
		// setupHud and setupActors each call advance() once toward this total of 3.
		progress.startProgress(3);
		selectedIndex=0;
	}
	
	private void pollKeys()
	{
		// Up and down are read only when key 18 was not just pressed in the same frame.
		if(keys.isJustPressed(18)==false)
		{
			if(keys.isJustPressed(15)==true)
			{
				moveUp();
			}
			else if(keys.isJustPressed(16)==true)
			{
				moveDown();
			}
		}
	}
	
	private void pollPointer()
	{
		if(input.released[0])
		{
			if(input.isPointInRect(upBounds,0))
			{
				moveUp();
			}
			else if(input.isPointInRect(downBounds,0))
			{
				moveDown();
			}
		}
	}
	
	private void moveUp()
	{
		// Wraps below zero to the last item, so from 0 the highlight goes to 3. The loop then
		// gives the chosen tile frame 0 and the others frame 1.
		selectedIndex--;
		
		if(selectedIndex<0)
		{
			selectedIndex=itemCount-1;
		}
		
		for(int i=0;i<itemCount;i++)
		{
			if(i==selectedIndex)
			{
				menuLayer.setFrame(firstItemTile+i,0);
			}
			else
			{
				menuLayer.setFrame(firstItemTile+i,1);
			}
		}
	}
	
	private void moveDown()
	{
		// Wraps past the last item back to 0, so from 3 the highlight goes to 0.
		selectedIndex++;
		
		if(selectedIndex>itemCount-1)
		{
			selectedIndex=0;
		}
		
		for(int i=0;i<itemCount;i++)
		{
			if(i==selectedIndex)
			{
				menuLayer.setFrame(firstItemTile+i,0);
			}
			else
			{
				menuLayer.setFrame(firstItemTile+i,1);
			}
		}
	}
	
	@Override
	protected void setupWorld()
	{
		super.setupWorld();

		createButtons(6,3,0);
		
		
		addLeftButton(6162, 9217, new int[]{6, 4, 5});
		addObject(buttons);
		
		menuLayer=new SpriteLayer();
		menuLayer.allocate(7);
		menuLayer.setDepth(2);
		
		menuLayer.addStatic(6164,6145,0,160, 240);
		
		firstItemTile=menuLayer.getCount();
		// The first item starts at frame 0 and the rest at frame 1, matching selectedIndex 0.
		menuLayer.addStatic(6165,6146,0,160, 240);
		menuLayer.addStatic(6166,6147,1,160, 240);
		menuLayer.addStatic(6167,6148,1,160, 240);
		menuLayer.addStatic(6168,6149,1,160, 240);
		



		
		upBounds=menuLayer.getBounds(firstItemTile-1,0);
		downBounds=menuLayer.getBounds(firstItemTile-1,1);
		menuBounds=menuLayer.getBounds(firstItemTile-1,3);
		System.out.println(menuBounds[0]+" , "+menuBounds[1]+" , "+menuBounds[2]+" , "+menuBounds[3]);
		
		menuLayer.addAnimated(6164,6145,0,160, 240);
		menuLayer.addAnimated(6164,6145,1,160, 240);


		addObject(menuLayer);
	}
	
	@Override
	protected void setupHud()
	{
		progress.advance();

	}
	
	@Override
	protected void setupActors()
	{
		
		menuText=new Label();
		menuText.allocateTexts(1);
		menuText.setDepth(5);
		menuText.addTextBox(strings.getString(26), menuBounds[0],menuBounds[1],menuBounds[2],menuBounds[3]);
		addObject(menuText);


		progress.advance();
		
	}
	
	@Override
	protected void handleSelection()
	{
		switch(selection)
		{
			case 0:
			{
				GameEngine.currentScene.setState((short)1);
				break; //make sure break statements are present
			}
		}

	}
	
	@Override
	public void update()
	{
		super.update();
		
		if(paused==false)
		{
			handleInput(0,12);
			
			pollKeys();//handle the keyboard
			
			pollPointer();
		}
	}
	
	@Override
	protected void paint(CanvasPainter painter)
	{

	}
	


}
