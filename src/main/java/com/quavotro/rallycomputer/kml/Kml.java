/*
 * Builds, saves, loads and lists recorded routes as KML files. A new route holds one path
 * placemark with id 0, whose line string grows through addPlacemark, plus point placemarks for the
 * first point, for bookmarks and, on the first write, for the last point. Only document is
 * serialized; the other fields are working state that read rebuilds from the loaded document.
 * Files go to a directory on external storage when it is mounted and to the app's private files
 * otherwise, and getRoutes gathers both into one list sorted by time.
 */
package com.quavotro.rallycomputer.kml;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quavotro.rallycomputer.localization.RallyUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.osmdroid.util.GeoPoint;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.ConvertException;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

@Root
@Namespace(reference = "http://www.opengis.net/kml/2.2")
public class Kml
{
	private static final String SUFFIX_KML = ".kml";
	/**
	 * Id of the placemark that carries the path; point placemarks get ids counting up from it.
	 */
	private static final int ID_PLACEMARK_PATH = 0;
	public static final String subDir = "/Android/data/" + RallyUtil.packageName + "/kml/";
	
	/**
	 * Points of the route path; after read it is the path placemark's own Coordinates when that
	 * placemark has a line string.
	 */
	private Coordinates coordinatesPath = new Coordinates();
	private ArrayList<Placemark> placemarks;
	private Placemark placemarkPath;
	private String fileName;
	/**
	 * Time of the last addPlacemark call, stamped on every point placemark added after it; 0 until
	 * the first call.
	 */
	private long timeAddPlacemark;
	/**
	 * Highest placemark id in use; addPlacemarkPoint pre-increments it, so the first point of a
	 * new route gets id 1.
	 */
	private int maxIdPlacemark;
	private int distanceTotal;
	private boolean fileExists;

	/**
	 * The only serialized field, in the KML 2.2 namespace declared on the class.
	 */
	@Element(name = "Document", required = true)
	private Document document;
	
	public boolean isPathExists()
	{
		return !coordinatesPath.isEmpty();
	}
	
	public Kml(String name)
	{
		maxIdPlacemark = ID_PLACEMARK_PATH;
		document = new Document();
		placemarks = document.getPlacemarks();
		// Placemark 0 is added first, so it sits at index 0 of placemarks for a new route.
		placemarkPath = new Placemark(ID_PLACEMARK_PATH, name, "");
		placemarks.add(placemarkPath);
	}
	
	public Kml()
	{
		// deserialization
	}
	
	public Document getDocument()
	{
		return document;
	}
	
	public void addPlacemark(double lon, double lat, double alt, boolean isBookmark)
	{
		timeAddPlacemark = System.currentTimeMillis();
		coordinatesPath.add(lon, lat, alt);
		placemarkPath.setCoordinates(coordinatesPath, true);
		
		if (isBookmark == true)
		{
			// The number counts the placemarks other than the path: with the path and one start
			// point present, the new bookmark gets 1.
			addPlacemarkPoint(lon, lat, alt, RallyUtil.getText(81) + (placemarks.size() - 1), "");
		}
		else
		{
			// A point that is not a bookmark gets a placemark only when it is the first path
			// point; if the first point was a bookmark, none is added here.
			if (coordinatesPath.size() == 1)
			{
				addPlacemarkPoint(lon, lat, alt, RallyUtil.getText(44), "");
			}
		}
	}

	public void addPlacemarkPoint(double lon, double lat, double alt, String name, String description)
	{
		Placemark placemark = new Placemark(++maxIdPlacemark, name, description);
		Point point = new Point(new Coordinates(lon, lat, alt));
		placemark.setPoint(point);
		placemark.setTimeStamp(new TimeStamp(timeAddPlacemark));
		placemark.setDistance(distanceTotal);
		placemarks.add(placemark);
	}
	
	public void removePlacemark(int id)
	{
		for (int i = 0; i < placemarks.size(); i++)
		{
			Placemark placemark = placemarks.get(i);
			if (placemark.getId() == id)
			{
				// Only the first placemark with that id is removed; an unknown id changes nothing,
				// and maxIdPlacemark is not lowered.
				placemarks.remove(i);
				break;
			}
		}
	}
	
	public String getRouteName()
	{
		// Empty when there is no path placemark, for example after a file without a placemark of
		// id 0 was read into a new Kml().
		return placemarkPath == null ? "" : placemarkPath.getName();
	}
	
	public long getRouteTime()
	{
		return document == null ? 0 : document.getTime();
	}
	
	public void setRouteName(String name)
	{
		placemarkPath.setName(name);
	}
	
	public Placemark findPlacemark(int id)
	{
		Placemark p = null;
		
		for (Placemark placemark : placemarks)
		{
			if (placemark.getId() == id)
			{
				p = placemark;
				break;
			}
		}
		
		return p;
	}
	
	public ArrayList<Placemark> getPlacemarks(boolean isPath)
	{
		ArrayList<Placemark> pl = new ArrayList<Placemark>();
		
		// A missing or empty list gives null, not an empty list.
		if (placemarks == null || placemarks.isEmpty())
		{
			return null;
		}
		
		for (int i = 0; i < placemarks.size(); i++)
		{
			Placemark placemark = placemarks.get(i);
			
			if (isPath == true)
			{
				if (placemark.hasPath() == true)
				{
					pl.add(placemark);
					// Path mode returns at most the first placemark that has a path.
					break;
				}
			}
			else
			{
				if (placemark.hasPoint() == true)
				{
					pl.add(placemark);
				}
			}
		}
		
		return pl;
	}
	
	public static String getDir()
	{
		return RallyUtil.isExternalStorageMounted() ? (Environment.getExternalStorageDirectory().getPath() + subDir) : "";
	}
	
	public boolean isFileExists()
	{
		return fileExists;
	}
	
	public String write(Context ctx) throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, XMLStreamException,
											ConvertException, PersistenceException, NodeException, XmlPullParserException, Exception
	{
		String fileName = this.fileName;
		// Only the first write names the file and adds the end point placemark; later writes, and
		// writes after read, reuse the stored name and add nothing.
		if (fileName == null)
		{
			fileName = this.fileName = createFileName();
			
			// add a placemark at the last path point
			int size = coordinatesPath.size();

			if (size > 0)
			{
				GeoPoint lastPoint = coordinatesPath.getPoint(size - 1);
				double lon = lastPoint.getLongitude();
				double lat = lastPoint.getLatitude();
				double alt = lastPoint.getAltitude();
				addPlacemarkPoint(lon, lat, alt, RallyUtil.getText(80), "");
			}
		}
		
		writeKml(ctx, this, fileName);
		fileExists = true;
		return fileName;
	}
	
	private static String createFileName()
	{
		// Separators "", "_" and "" give the pattern yyyyMMdd_HHmmss, so names have the form
		// route_yyyyMMdd_HHmmss.kml in local time.
		return "route_" + formatTime(System.currentTimeMillis(), "", "_", "") + SUFFIX_KML;
	}
	
	private static RegistryMatcher createMatcher()
	{
		// Dates such as TimeStamp.when are written and read with this pattern, which keeps
		// milliseconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		RegistryMatcher m = new RegistryMatcher();
		m.bind(Date.class, new DateFormatTransformer(dateFormat));
		return m;
	}
	
	private static void writeKml(Context ctx, Kml kml, String fileName) throws IOException, IllegalAccessException, InstantiationException,
											NoSuchMethodException, InvocationTargetException, XMLStreamException, ConvertException,
											PersistenceException, NodeException, XmlPullParserException, Exception
	{
		Serializer s = new Persister(createMatcher());
		
		if (RallyUtil.isExternalStorageMounted() == true)
		{
			// Only the file name is joined to subDir, so fileName must be a bare name; the
			// directory is created first when missing.
			String path = Environment.getExternalStorageDirectory().getPath() + subDir + fileName;
			File f = new File(path);
			if (f.getParentFile().exists() == false)
			{
				f.getParentFile().mkdirs();
			}
			s.write(kml, f);
		}
		else
		{
			// Without external storage the file goes to the app's private files, where getRoutes
			// and read find it by its bare name.
			OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				s.write(kml, out);
			} finally {
				out.close();
			}
		}
	}
	
	public void read(Context ctx, String fileName) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
											InvocationTargetException, ParseException, ParserConfigurationException, XMLStreamException,
											ConvertException, PersistenceException, NodeException, SAXException, XmlPullParserException, Exception
	{
		Serializer s = new Persister(createMatcher());
		
		Kml kml;
		
		// A leading slash marks an absolute path, as getRoutes gives for external files; any other
		// name is opened from the app's private files.
		if (fileName.startsWith("/") == true)
		{
			File f = new File(fileName);
			kml = s.read(Kml.class, f);
			// Only the bare name is kept, so a later write goes to subDir on external storage or
			// to private files, not back to the given path.
			this.fileName = f.getName();
		}
		else
		{
			InputStream in = ctx.openFileInput(fileName);
			try {
				kml = s.read(Kml.class, in);
			} finally {
				in.close();
			}
			this.fileName = fileName;
		}
		
		setAfterDeserialization(kml);
		
		fileExists = true;
	}
	
	private static String formatTime(long time, String fmtDateSep, String fmtDateTimeSep, String fmtTimeSep)
	{
		StringBuffer fmt = new StringBuffer();
		
		// A null separator drops that part: "-", " ", ":" give yyyy-MM-dd HH:mm:ss, and the
		// date-time separator is added only together with the date.
		if (fmtDateSep != null)
		{
			fmt.append("yyyy").append(fmtDateSep).append("MM").append(fmtDateSep).append("dd");
			fmt.append(fmtDateTimeSep);
		}
		
		if (fmtTimeSep != null)
		{
			fmt.append("HH").append(fmtTimeSep).append("mm").append(fmtTimeSep).append("ss");
		}

		SimpleDateFormat sdf = new SimpleDateFormat(fmt.toString());
		return sdf.format(new Date(time));
	}
	
	private static Object [] getRouteNameAndTime(Context ctx, String fileName)
	{
		Object [] nameAndTime = null;
		
		try
		{
			Kml kml = new Kml();
			kml.read(ctx, fileName);
			nameAndTime = new Object[] {kml.getRouteName(), kml.getRouteTime()};
		}
		catch (Throwable t)
		{
			Log.e("Kml", t.toString());
			t.printStackTrace();
		}
		
		return nameAndTime;
	}

	public static ArrayList<String[]> getRoutes(Context ctx)
	{
		// Each entry is {route name, formatted time, file}, and listTime holds the raw time at the
		// same index for the sort.
		ArrayList<String[]> list = new ArrayList<String[]>();
		ArrayList<Long> listTime = new ArrayList<Long>();
		
		// internal storage
		{
			ArrayList<String> routes = new ArrayList<String>();
			String[] files = ctx.fileList();
			if (files != null && files.length > 0)
			{
				for (int i = 0; i < files.length; i++)
				{
					if (files[i].endsWith(SUFFIX_KML) == true)
					{
						routes.add(files[i]);
					}
				}
				
				if (!routes.isEmpty())
				{
					for (int i = 0; i < routes.size(); i++)
					{
						addRouteToList(ctx, routes.get(i), list, listTime);
					}
				}
			}
		}
		
		// external storage
		{
			if (RallyUtil.isExternalStorageMounted() == true)
			{
				final String dir = getDir();
				File d = new File(dir);
				if (d.exists())
				{
					String[] files = d.list(new FilenameFilter()
					{
						@Override
						public boolean accept(File dir, String filename)
						{
							return filename.endsWith(SUFFIX_KML);
						}
					});
					if (files != null)
					{
						for (int i = 0; i < files.length; i++)
						{
							// External entries carry the full path, which begins with a slash, so
							// read opens them as files instead of private files.
							addRouteToList(ctx, dir + files[i], list, listTime);
						}
					}
				}
			}
		}

		RallyUtil.sortParallelLists(listTime, list, true);

		return list;
	}

	private static void addRouteToList(Context ctx, String routeFileName, ArrayList<String[]> list, ArrayList<Long> listTime)
	{
		Object[] nameAndTime = getRouteNameAndTime(ctx, routeFileName);
		if (nameAndTime == null)
		{
			// An unreadable file still gets an entry, named Error with time 0.
			nameAndTime = new Object[] {"Error", 0l};
		}
		list.add(new String[] {(String)nameAndTime[0], formatTime((Long)nameAndTime[1], "-", " ", ":"), routeFileName});
		listTime.add((Long)nameAndTime[1]);
	}
	
	public ArrayList<GeoPoint> getPathPoints()
	{
		if (placemarkPath != null && placemarkPath.hasPath() == true)
		{
			Coordinates coordinates = placemarkPath.getLineString().getCoordinates();
			
			if (coordinates != null)
			{
				// Passing true also recomputes the cached distance total of these coordinates.
				return coordinates.getPoints(true);
			}
		}
		
		return null;
	}

	public int getDistanceTotal()
	{
		return document.getDistance();
	}
	
	public void setDistanceTotal(int distance)
	{
		// The field feeds point placemarks added later; the document value is what
		// getDistanceTotal returns and what gets saved.
		distanceTotal = distance;
		document.setDistance(distance);
	}
	
	private void setAfterDeserialization(Kml kml)
	{
		// use deserialized data
		{
			// Takes over the loaded document and derives the working fields from it; fileName and
			// fileExists are set by read itself.
			document = kml.getDocument();
			placemarks = document.getPlacemarks();
			
			maxIdPlacemark = 0;
			for (Placemark placemark : placemarks)
			{
				// Taking the highest loaded id keeps new point ids from colliding with saved ones.
				maxIdPlacemark = Math.max(placemark.getId(), maxIdPlacemark);
				if (placemark.getId() == ID_PLACEMARK_PATH)
				{
					placemarkPath = placemark;
					if (placemark.getLineString() != null)
					{
						coordinatesPath = placemark.getLineString().getCoordinates();
					}
				}
			}
		}
	}
}
