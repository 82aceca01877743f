/*
 * Builds HTML canvas charts from lists of CPU, memory and request samples. Each addGraph method
 * turns its list into comma-separated JavaScript arrays plus a drawPlot call and stores that
 * script in graphs. getGraphs wraps each stored script with a canvas whose id matches, and
 * getJavascript returns the drawPlot function itself. A page must place getJavascript's output
 * before getGraphs' output, because each inline script calls drawPlot as soon as the browser
 * parses it.
 */
package data;

import java.util.ArrayList;

public class Graph {

	/**
	 * Scripts in the order added; a script's position is also the number in its canvas id "plotN".
	 */
	ArrayList<String> graphs = new ArrayList<String>();

	/**
	 * Builds one stacked CPU chart on a fixed 0–100 scale. All six series and the tick labels come
	 * from the same list, so every series has one value per sample, which drawPlot relies on when
	 * it takes every series length from a single line.
	 */
	public void addGraphCpu(ArrayList<CPU> cpu)
	{
		String user = "";
		String nice = "";
		String system = "";
		String iowait = "";
		String steal = "";
		String idle = "";
		String units = "";
		// Times on the x axis count back from the newest sample; with an empty list this stays 0,
		// the loop does nothing and every array is empty.
		long unit_end = 0;
		if(cpu.size() > 0)
		{
			unit_end = cpu.get(cpu.size() - 1).timestamp;
		}
		for(int i = 0; i < cpu.size(); i++)
		{
			// Adds a label only for every 20th sample: the whole seconds between that sample and
			// the newest one. Example with 45 samples where sample 0 is 90500 ms older than the
			// last: i=0 gives 90, then i=20 and i=40 add two more; index 44 is not a multiple of
			// 20, so the literal ends with a comma, which JavaScript array syntax accepts.
			units = units + ((i % 20 == 0) ? (int) ((unit_end - cpu.get(i).timestamp) / 1000.0) + ((i < cpu.size() - 1) ? "," : ""): "");
			// Each value gets two decimals, and a comma follows every sample but the last.
			user = user + String.format("%.2f", cpu.get(i).user) + ((i < cpu.size() - 1) ? "," : "");
			nice = nice + String.format("%.2f", cpu.get(i).nice) + ((i < cpu.size() - 1) ? "," : "");
			system = system + String.format("%.2f", cpu.get(i).system) + ((i < cpu.size() - 1) ? "," : "");
			iowait = iowait + String.format("%.2f", cpu.get(i).iowait) + ((i < cpu.size() - 1) ? "," : "");
			steal = steal + String.format("%.2f", cpu.get(i).steal) + ((i < cpu.size() - 1) ? "," : "");
			idle = idle + String.format("%.2f", cpu.get(i).idle) + ((i < cpu.size() - 1) ? "," : "");
		}
		// graphs.size() is read before the add, so the id passed here equals the index this script
		// gets and the id getGraphs gives its canvas. Idle is put first in lines and legend so it
		// forms the top band of the stack.
		graphs.add(
			 "var line1 = ["+user+"];\n"
			+"var line2 = ["+nice+"];\n"
			+"var line3 = ["+system+"];\n"
			+"var line4 = ["+iowait+"];\n"
			+"var line5 = ["+steal+"];\n"
			+"var line6 = ["+idle+"];\n"
			+"var lines = [line6,line1,line2,line3,line4,line5];\n"
			+"var legend = [\"cpu idle%\",\"cpu user%\",\"cpu nice%\",\"cpu system%\",\"cpu iowait%\","
			+"\"cpu steal%\"];\n"
			+"var units = ["+units+"];\n"
			+"var xlabel = \"seconds back\"\n"
			+"var ylabel = \"%\"\n"
			+"drawPlot(lines,\"\","
			+"units,xlabel,ylabel,legend,\"plot"+graphs.size()+"\",0,100);\n"
			);
	}

	/**
	 * Each array holds the four plotted values at indexes 0 to 3 and a millisecond timestamp at
	 * index 4. The chart draws separate unstacked lines on a fixed 0–10 scale.
	 */
	public void addGraphRPS(ArrayList<double[]> rps)
	{
		String active = "";
		String idle = "";
		String apache = "";
		String req = "";
		String units = "";
		long unit_end = 0;
		if(rps.size() > 0)
		{
			// The timestamp is stored as a double, so it is cast back to long for the subtraction
			// below.
			unit_end = (long) rps.get(rps.size() - 1)[4];
		}
		for(int i = 0; i < rps.size(); i++)
		{
			units = units + ((i % 20 == 0) ? (int) ((unit_end - rps.get(i)[4]) / 1000.0) + ((i < rps.size() - 1) ? "," : ""): "");
			active = active + String.format("%.2f", rps.get(i)[0]) + ((i < rps.size() - 1) ? "," : "");
			idle = idle + String.format("%.2f", rps.get(i)[1]) + ((i < rps.size() - 1) ? "," : "");
			apache = apache + String.format("%.2f", rps.get(i)[2]) + ((i < rps.size() - 1) ? "," : "");
			req = req + String.format("%.2f", rps.get(i)[3]) + ((i < rps.size() - 1) ? "," : "");
		}
		// The trailing false turns off stacking: each series is drawn at its own value without
		// fill, and drawPlot shifts the legend colours by one to match.
		graphs.add(
			 "var line1 = ["+active+"];\n"
			+"var line2 = ["+idle+"];\n"
			+"var line3 = ["+apache+"];\n"
			+"var line4 = ["+req+"];\n"
			+"var lines = [line1,line2,line3,line4];\n"
			+"var legend = [\"active\",\"idle\",\"apache ps\",\"rps\"];\n"
			+"var units = ["+units+"];\n"
			+"var xlabel = \"seconds back\"\n"
			+"var ylabel = \"units\"\n"
			+"drawPlot(lines,\"\","
			+"units,xlabel,ylabel,legend,\"plot"+graphs.size()+"\",0,10,false);\n"
			);
	}

	/**
	 * Memory values are divided by 1024 and labelled "mb"; for example 2097152 becomes 2048.00.
	 */
	public void addGraphMemory(ArrayList<Memory> memory)
	{
		String memory_used = "";
		String memory_buffer = "";
		String memory_cache = "";
		String memory_commit = "";
		String memory_free = "";
		String units = "";
		long unit_end = 0;
		if(memory.size() > 0)
		{
			unit_end = memory.get(memory.size() - 1).timestamp;
		}
		for(int i = 0; i < memory.size(); i++)
		{
			units = units + ((i % 20 == 0) ? (int) ((unit_end - memory.get(i).timestamp) / 1000.0) + ((i < memory.size() - 1) ? "," : ""): "");
			memory_buffer += String.format("%.2f", memory.get(i).memory_buffer / (1024.0)) + ((i < memory.size() - 1) ? "," : "");
			memory_cache += String.format("%.2f", memory.get(i).memory_cache / (1024.0)) + ((i < memory.size() - 1) ? "," : "");
			memory_commit += String.format("%.2f", memory.get(i).memory_commit / (1024.0)) + ((i < memory.size() - 1) ? "," : "");
			memory_free += String.format("%.2f", memory.get(i).memory_free / (1024.0)) + ((i < memory.size() - 1) ? "," : "");
			memory_used += String.format("%.2f", memory.get(i).memory_used / (1024.0)) + ((i < memory.size() - 1) ? "," : "");
		}
		// No min or max is passed, so drawPlot finds min from the data and takes max as the sum of
		// every line's third value, which becomes the top of the stack.
		graphs.add(
			 "var line1 = ["+memory_buffer+"];\n"
			+"var line2 = ["+memory_cache+"];\n"
			+"var line3 = ["+memory_commit+"];\n"
			+"var line4 = ["+memory_free+"];\n"
			+"var line5 = ["+memory_used+"];\n"
			+"var lines = [line1,line2,line3,line4,line5];\n"
			+"var legend = [\"mb buffer\",\"mb cache\",\"mb commit\",\"mb free\",\"mb used\"];\n"
			+"var units = ["+units+"];\n"
			+"var xlabel = \"seconds back\"\n"
			+"var ylabel = \"mb\"\n"
			+"drawPlot(lines,\"\","
			+"units,xlabel,ylabel,legend,\"plot"+graphs.size()+"\");\n"
			);
	}
	/**
	 * Each canvas precedes its script so getElementById finds it when the script runs; ids run
	 * plot0, plot1 and so on, matching the ids written when each script was added. With no graphs
	 * the result is "".
	 */
	public String getGraphs()
	{
		String tmp = "";
		for(int i = 0; i < graphs.size(); i++)
		{
			tmp += 
				"<canvas id=\"plot"+i+"\" width=\"1000\" height=\"350\" style=\"border: 1px solid #ddd; background: #eee; border-radius: 5px; padding: 15px;\">"
				+"<p>Your browser doesn't support canvas.</p>"
				+"</canvas><script type=\"text/javascript\">"
				+graphs.get(i)
				+"</script>\n"
				;
		}
		return tmp;
	}

	/**
	 * Returns the shared drawing code, needed once for all charts on a page.
	 */
	public String getJavascript()
	{
		// drawPlot plots into a 960 by 190 pixel area (x 30–990, y 10–200) with the legend below
		// it; the later stroke and fill arrays replace the first pair. Stacked mode starts a
		// running total at max and subtracts one series per pass, filling down to each new
		// boundary; e.g. max 100, idle 70, user 20 draws fills to 100, 30 and 10, so the 30–100
		// band shows colour 0 for idle. Pass k uses colour k+1, and that extra first pass at max
		// is why unstacked legends shift by one.
		return "<script type=\"text/javascript\">\n"
				+"// global values to determine where the borders are\n"
				+"\n"
				+"var _left = 30;\n"
				+"var _right = 990;\n"
				+"var _top = 10;\n"
				+"var _bottom = 200;\n"
				+"var stroke = [\"44aaaa\",\"aa44aa\",\"aaaa44\",\"4444aa\",\"44aa44\",\"aa4444\"];\n"
				+"var fill = [\"88eeee\",\"ee88ee\",\"eeee88\",\"8888ee\",\"88ee88\",\"ee8888\"];\n"
				+"var stroke = [\"777777\",\"770000\",\"777700\",\"007700\",\"007777\",\"770077\"];\n"
				+"var fill = [\"cccccc\",\"ee0000\",\"cccc00\",\"00cc00\",\"0077ee\",\"ee00ee\"];\n"
				+"// Check the element is in the DOM and the browser supports canvas\n"
				+"\n"
				+"function drawPlot(lines,title,units,xlabel,ylabel,legend,p,min,max,stacked){\n"
				+"	var drawingCanvas = document.getElementById(p);\n"
				+"	var noset = false;\n  "
				+" if(stacked == null) stacked = true;\n"
				+"	if(min == null){\n"
				+"		noset = true;\n"
				+"		var min = lines[0][0];\n"
				+"		var max = lines[0][0];\n"
				+"	}\n"
				+"	var _min = [];\n"
				+"	var _max = [];\n"
				+"	for(var k = 0; k < lines.length; k++){\n"
				+"		_min.push(lines[k][0]);\n"
				+"		_max.push(lines[k][0]);\n"
				+"		values = lines[k];\n"
				+"		for(var i = 0; i < values.length; i++){\n"
				+"			if(values[i] < min){\n"
				+"				min = values[i];\n"
				+"			}\n"
				+"			if(values[i] > max){\n"
				+"				max = values[i];\n"
				+"			}\n"
				+"			if(values[i] < _min[k]){\n"
				+"				_min[k] = values[i];\n"
				+"			}\n"
				+"			if(values[i] > _max[k]){\n"
				+"				_max[k] = values[i];\n"
				+"			}\n"
				+"		}\n"
				+"	}\n"
				+"	var range = max - min;\n"
				+"	/** set the range, if we havent set it yet (for memory, add it up) */\n"
				+"	if(noset){\n"
				+"		/** the second array should be always full, check from there */\n"
				+"		var all_max = 0;\n"
				+"		for(i = 0; i < lines.length; i++){\n"
				+"			all_max += lines[i][2];\n"
				+"		}\n"
				+"		range = all_max;\n"
				+"		max = all_max;\n"
				+"	}\n"
				+"	var range_diff = ((_bottom - _top) / range);\n"
				+"	var step = ((_right - _left) / units.length);	\n"
				+"	var distance = ((_right - _left) / (lines[0].length));\n"
				+"	// Initaliase a 2-dimensional drawing context\n"
				+"\n"
				+"	var context = drawingCanvas.getContext('2d');\n"
				+"	// draw box around the area\n"
				+"\n"
				+"	context.beginPath();\n"
				+"	context.strokeStyle = \"#666666\";\n"
				+"	context.fillStyle = \"#fafafa\";\n"
				+"	context.lineWidth = 1;\n"
				+"	context.moveTo(_left + 0.5,_top);\n"
				+"	context.lineTo(_left + 0.5,_bottom + 0.5);\n"
				+"	context.lineTo(_right + 0.5,_bottom + 0.5);\n"
				+"	context.lineTo(_right + 0.5,_top + 0.5);\n"
				+"	context.font = \"12px sans-serif\";\n"
				+"	context.fill();\n"
				+"	context.closePath();\n"
				+"	context.stroke();\n"
				+"	context.beginPath();\n"
				+"	context.lineWidth = 0.5;\n"
				+"	context.strokeStyle = \"#cccccc\";\n"
				+"	// vertical lines\n"
				+"\n"
				+"	for(var i = 0; i < (_right - _left) / step; i++){\n"
				+"		context.moveTo(_left + i * step + 0.5, _bottom + 10);\n"
				+"		context.lineTo(_left + i * step + 0.5, _top);\n"
				+"	}\n"
				+"	context.closePath();\n"
				+"	context.stroke();\n"
				+"	// horizontal lines\n"
				+"\n"
				+"	context.fillStyle = \"#333333\";	\n"
				+"	context.beginPath();\n"
				+"	var _diff = (_bottom - _top) / 5;\n"
				+"	var _range_diff = ((max - min) / 5);\n"
				+"	for(var i = 0; i < _diff; i++){\n"
				+"		context.moveTo(_left, _bottom - i * _diff + 0.5);\n"
				+"		context.lineTo(_right, _bottom - i * _diff + 0.5);\n"
				+"		context.fillText(Math.floor(min + i * _range_diff), _left - 30, _bottom - i * _diff + 5);\n"
				+"	}\n"
				+"	context.closePath();\n"
				+"	context.stroke();\n"
				+"	context.lineWidth = 1;\n"
				+"\n"
				+"	/** build a stack graph */\n"
				+"	var addup = []\n"
				+"	for(var k = -1; k < lines.length; k++){\n"
				+"		context.beginPath();\n"
				+"		context.moveTo(_left, _bottom);\n"
				+"		context.strokeStyle = \"#\" + stroke[k + 1];\n"
				+"		context.fillStyle = \"#\" + fill[k + 1];\n"
				+"			for(var i = 0; i < values.length; i++){\n"
				+"				if(k == -1){\n"
				+"					addup.push(max);\n"
				+"				} else {\n"
				+"					addup[i] = addup[i] - lines[k][i];\n"
				+"				}\n"
				+"				if(!stacked && k >= 0) {\n"
				+"					context.lineTo(_left + Math.ceil(i * distance + 0.5), _bottom - (lines[k][i] - min) * range_diff); \n"
				+"				} else if(k < lines.length - 1) {\n"
				+"					context.lineTo(_left + Math.ceil(i * distance + 0.5), _bottom - (addup[i]) * range_diff); \n"
				+"				}\n"
				+"			}\n"
				+"		context.lineTo(_left + (i - 1) * distance + 0.5, _bottom - 0.5)\n"
				+"		context.globalAlpha = 0.50;\n"
				+"		if(stacked){ context.fill(); }\n"
				+"		context.globalAlpha = 0.75;\n"
				+"		context.closePath();\n"
				+"		context.stroke();\n"
				+"		if(k == 0){\n"
				+"			for(var i = 0; i < values.length; i++){\n"
				+"				//if(i % step == 0){\n"
				+"					context.fillStyle = \"#000000\";\n"
				+"					context.fillText(units[i], _left + i * step - 5, _bottom + 25);\n"
				+"				//}\n"
				+"			}\n"
				+"		}\n"
				+"	}\n"
				+"		context.globalAlpha = 0.85;\n"
				+"	// draw legend in the bottom section\n"
				+"\n"
				+"	for(var i = 0; i < legend.length; i++){\n"
				+"		var j = i;\n"
				+"		if(!stacked){\n"
				+"			j = i+1;\n"
				+"		}\n"
				+"		context.fillStyle = \"#\" + stroke[j];\n"
				+"		context.fillRect(_left + 5, _bottom + 44 + (i * 15), 10, 7);\n"
				+"		context.fillText(legend[i], _left + 20, _bottom + 45 + (i * 15) + 6);\n"
				+"		context.fillText(\"min: \" + _min[i], _left + 120, _bottom + 45 + (i * 15) + 6);\n"
				+"		//context.fillText(\"avg: \" + _max[i], _left + 200, _bottom + 45 + (i * 15) + 6);\n"
				+"		context.fillText(\"max: \" + _max[i], _left + 240, _bottom + 45 + (i * 15) + 6);\n"
				+"		context.fillText(\"last: \" + lines[i][lines[i].length-1], _left + 360, _bottom + 45 + (i * 15) + 6);\n"
				+"		\n"
				+"	}\n"
				+"	context.fillStyle = \"#333333\";\n"
				+"	context.fillText(ylabel, _left - 30, _bottom + 45);\n"
				+"	context.fillText(xlabel, (_right - _left) / 2, _bottom + 45);\n"
				+"}\n"
				+"</script>";
	}
}
