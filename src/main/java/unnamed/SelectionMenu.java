/*
 * Menu state over a grid where column 0 of each row is the main entry and any further columns form
 * a submenu. Main mode moves over rows starting at firstRow, and sub mode moves over columns 1
 * onward. select enters a submenu, records a choice or sets GameEngine.currentScene's state from
 * the cell code, and always ends with selected equal to the current row or column.
 */
package unnamed;

public abstract class SelectionMenu extends GameScreen3{
	public String[][] labels;
	public short[][] cells;
	public int row=0;
	public int col=0;
	public int selected;
	public int subMode=0;//0 Main 1 Sub
	public int firstRow=0;	
	public boolean changed;
	public SelectionMenu(){
		this.row=firstRow;
		this.col=0;
		this.subMode=0;
		this.selected=-1;
		changed=false;			
	}
	public void setLabel(int row,int col,String text){
		labels[row][col]=text;
		
	}
	public void setCell(int row,int col,short cell){
		cells[row][col]=cell;
	}
	public void setLabels(String[] labels){		
		// Loops over cells.length, so allocate must run first and the array must have at least
		// that many entries.
		for (int i = 0; i < this.cells.length; i++) {
			setLabel(i,0,labels[i]);
		}
	}
	public void setCells(short[] cells){
		for (int i = 0; i < this.cells.length; i++)
			setCell(i,0,cells[i]);
	}
	public void allocate(int rows){
		// Each row gets one column, so rows filled this way never open a submenu.
		cells   =new short[rows][1];
		labels= new String[rows][1];
	}			
	public void setRow(int row){		
		this.row=row;
	}
	public void moveDown(){
		if(subMode==0){
			row++;
			// Wraps to firstRow, so with five rows, moving down from row 4 returns to row 0.
			if(row>=cells.length){
				row=firstRow;					
			}
		}else{
			col++;
			if(col>=cells[this.row].length){
				col=1;
			}
		}			
	}
	public void moveUp(){
		if(subMode==0){
			row--;
			if(row<firstRow){
				row=cells.length-1;							
			}
		}else{
			col--;
			if(col<1){
				col=cells[this.row].length-1;
			}					
		}	
	}
	public void select(){
		if(subMode==0){
			if(cells[row].length>1){
				changed=true;
				subMode=1;
				col=1;					
			} else{
				changed=false;
				// Cell code 5 records the choice and -1 does nothing; any other code goes to
				// setState.
				if(cells[row][0]==5){
					selected=currentIndex();
				}
				else if(cells[row][0]!=-1)     				
					GameEngine.currentScene.setState(cells[row][col]);
				
			}
		}else{
			if(cells[row][col]!=-1){
				changed=false;
				GameEngine.currentScene.setState(cells[row][col]);				
			}else {//back out of the submenu
				changed=true;
				leaveSubMode();				
			}
		}	
		selected = currentIndex();
	}
	public void leaveSubMode(){
		if(subMode==1){
			changed=true;
			subMode=0;
			col=0;
		}
	}
	public int currentIndex(){
		return subMode==0?row:col;				
	}
	public String currentLabel(){
		return labels[row][col];
	}
}
