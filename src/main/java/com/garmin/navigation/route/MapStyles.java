/*
 * Builds XML-like display markup for map drawing: each element class turns its geometry, colors
 * and draw order into a DisplayElement string made of nested tags. Nesting works by rendering each
 * child tag to a string, concatenating those strings, and passing the result as plain text to
 * another XmlElement, since StyleValue text is inserted unchanged. Static tables map a mode id to
 * an icon path and to a color, and the image and shape elements read them when no icon or color is
 * given. The resolution limits are also static, so every instance shares them.
 */
package com.garmin.navigation.route;

import com.garmin.route.geo.GeoPathPoint;
import com.garmin.route.geo.Point2;
import com.garmin.proto.generated.RouteProto.RouteProtoInfo.Style.ProtoColor;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class MapStyles {
   /**
    * Mode id to icon file path, filled by the static block and changed through setModeIcon;
    * ImageElement.render reads it.
    */
   private static final Map<Integer, String> modeIcons = new HashMap<Integer, String>();
   /**
    * Used only by an ImageElement whose mode is null; a non-null mode with no entry in modeIcons
    * does not fall back to this.
    */
   private static String defaultIcon;
   /**
    * Mode id to color, read when a polyline or polygon element has a null ProtoColor.
    */
   private static final Map<Integer, MapStyles.RgbColor> modeColors = new HashMap<Integer, MapStyles.RgbColor>();
   /**
    * Rendered as the MaxResolution tag of every PointElement; image elements use
    * imageMaxResolution instead.
    */
   private static int pointMaxResolution = 5;
   private static int imageMaxResolution = 7;


   /**
    * Returns null for a mode id with no entry; the static block registers nine ids, so modes 6 and
    * 7, for example, give null.
    */
   public static RgbColor getModeColor(int modeId) {
      return modeColors.get(Integer.valueOf(modeId));
   }

   public static void setDefaultIcon(String icon) {
      defaultIcon = icon;
   }

   public static void setModeIcon(int modeId, String icon) {
      // Removing first and then putting has the same result as a single put: afterwards the mode
      // maps to icon and any earlier entry is gone.
      if(modeIcons.remove(Integer.valueOf(modeId)) != null) {
         ;
      }

      modeIcons.put(Integer.valueOf(modeId), icon);
   }

   static {
      // Registers ids 0 to 5, 8, 9 and 10; several share one file, as 0 and 3, 2 and 9, and 5 and
      // 8 each map to the same path.
      modeIcons.put(Integer.valueOf(0), "/mnt/sdcard/Rentatec/map_mode_taxi.png");
      modeIcons.put(Integer.valueOf(1), "/mnt/sdcard/Rentatec/map_mode_walk.png");
      modeIcons.put(Integer.valueOf(2), "/mnt/sdcard/Rentatec/map_mode_bus.png");
      modeIcons.put(Integer.valueOf(10), "/mnt/sdcard/Rentatec/map_mode_farry.png");
      modeIcons.put(Integer.valueOf(4), "/mnt/sdcard/Rentatec/map_mode_subway.png");
      modeIcons.put(Integer.valueOf(3), "/mnt/sdcard/Rentatec/map_mode_taxi.png");
      modeIcons.put(Integer.valueOf(8), "/mnt/sdcard/Rentatec/map_mode_train.png");
      modeIcons.put(Integer.valueOf(9), "/mnt/sdcard/Rentatec/map_mode_bus.png");
      modeIcons.put(Integer.valueOf(5), "/mnt/sdcard/Rentatec/map_mode_train.png");
      // The default icon is the same path as the one for mode 0.
      defaultIcon = "/mnt/sdcard/Rentatec/map_mode_taxi.png";
      // Each registered mode gets the same triple, so the color fallback in the shape elements
      // does not tell modes apart.
      modeColors.put(Integer.valueOf(0), new RgbColor(255, 128, 0));
      modeColors.put(Integer.valueOf(1), new RgbColor(255, 128, 0));
      modeColors.put(Integer.valueOf(2), new RgbColor(255, 128, 0));
      modeColors.put(Integer.valueOf(10), new RgbColor(255, 128, 0));
      modeColors.put(Integer.valueOf(4), new RgbColor(255, 128, 0));
      modeColors.put(Integer.valueOf(3), new RgbColor(255, 128, 0));
      modeColors.put(Integer.valueOf(8), new RgbColor(255, 128, 0));
      modeColors.put(Integer.valueOf(9), new RgbColor(255, 128, 0));
      modeColors.put(Integer.valueOf(5), new RgbColor(255, 128, 0));
   }

   /**
    * Pairs a tag name with any Element and renders it as an opening tag, the content's output and
    * a closing tag.
    */
   public static class XmlElement implements MapStyles.Element {
      private final String tag;
      private final MapStyles.Element content;


      public XmlElement(String tag, MapStyles.Element content) {
         this.tag = tag;
         this.content = content;
      }

      @Override
      public String render() {
         // Content is concatenated with no escaping, so a StyleValue holding already rendered tags
         // becomes nested markup; for example, tag Type around text image gives
         // <Type>image</Type>.
         return "<" + this.tag + ">" + this.content.render() + "</" + this.tag + ">";
      }
   }

   /**
    * Mutable color triple; -1 is only the field default, because the constructor overwrites all
    * three, and values are rendered without any range check.
    */
   public static class RgbColor {
      public int red = -1;
      public int green = -1;
      public int blue = -1;


      public RgbColor(int red, int green, int blue) {
         this.red = red;
         this.green = green;
         this.blue = blue;
      }
   }

   /**
    * Only XmlElement and StyleValue implement this; the element classes below render strings but
    * are not Elements.
    */
   public interface Element {
      String render();
   }

   /**
    * Holds one tag's value. Each constructor sets exactly one field, so the chain in render only
    * matters when that value equals its unset marker: new StyleValue(-1), new StyleValue(-1.0) and
    * new StyleValue("") each render as an empty string.
    */
   public static class StyleValue implements MapStyles.Element {
      private String text = "";
      private List<Point2> coordinates = null;
      private List<GeoPathPoint> pathPoints = null;
      private Point2 point = null;
      private int zOrder = -1;
      private double rotation = -1.0D;
      private MapStyles.RgbColor color = null;


      public StyleValue(String text) {
         this.text = text;
      }

      public StyleValue(List<Point2> coordinates) {
         this.coordinates = coordinates;
      }

      /**
       * The boolean only gives this constructor a signature different from the List<Point2> one,
       * which would clash with it after generic erasure; its value is not stored.
       */
      public StyleValue(List<GeoPathPoint> pathPoints, boolean unused) {
         this.pathPoints = pathPoints;
      }

      public StyleValue(Point2 point) {
         this.point = point;
      }

      public StyleValue(int zOrder) {
         this.zOrder = zOrder;
      }

      public StyleValue(double rotation) {
         this.rotation = rotation;
      }

      public StyleValue(ProtoColor color) {
         // Copies the three channels into a new RgbColor, so a null ProtoColor throws
         // NullPointerException here; the polyline and polygon elements test for null first and
         // use a mode color instead.
         this.color = new MapStyles.RgbColor(color.red, color.green, color.blue);
      }

      public StyleValue(MapStyles.RgbColor color) {
         this.color = color;
      }

      // Renders the first value that was set; -1 and "" mark unset values.
      @Override
      public String render() {
         String result = "";
         // A null text is not equal to "", so it counts as set and is returned as null, which
         // XmlElement's concatenation writes as the word null.
         if(!"".equals(this.text)) {
            result = this.text;
         } else if(this.coordinates != null) {
            // An empty list still takes this branch and yields an empty string.
            result = this.joinCoordinates(this.coordinates);
         } else if(this.pathPoints != null) {
            StringBuilder sb = new StringBuilder();
            ListIterator it = this.pathPoints.listIterator();

            while(it.hasNext()) {
               GeoPathPoint pp = (GeoPathPoint)it.next();
               // Path points are written raw, as Point2 values are.
               sb.append(pp.x).append(",").append(pp.y);
               // The comma is added only when another item follows, so path points with x 1, y 2
               // and x 3, y 4 give 1,2,3,4 with no trailing comma.
               if(it.hasNext()) {
                  sb.append(",");
               }
            }

            result = sb.toString();
         } else if(this.point != null) {
            // Longitude comes before latitude. Point2 holds fixed angles already, written as they are.
            result = this.point.lon + "," + this.point.lat;
         } else if(this.zOrder != -1) {
            // For example, a z-order of 3 renders as 3.
            result = Integer.toString(this.zOrder);
         } else if(this.rotation != -1.0D) {
            // Uses Double.toString, so a rotation of 45 renders as 45.0.
            result = Double.toString(this.rotation);
         } else if(this.color != null) {
            // For example, the mode color triple renders as 255,128,0.
            result = this.color.red + "," + this.color.green + "," + this.color.blue;
         }

         return result;
      }

      /**
       * Flattens the points into lon,lat pairs joined by commas, so two points give
       * lon1,lat1,lon2,lat2 and an empty list gives an empty string.
       */
      private String joinCoordinates(List<Point2> coords) {
         StringBuilder sb = new StringBuilder();
         ListIterator it = coords.listIterator();

         while(it.hasNext()) {
            Point2 point = (Point2)it.next();
            sb.append(point.lon).append(",").append(point.lat);
            if(it.hasNext()) {
               sb.append(",");
            }
         }

         return sb.toString();
      }
   }

   public static class ImageElement {
      private final Integer mode;
      private final Point2 point;
      private final int zOrder;
      private final int anchorX;
      private final int anchorY;


      /**
       * With only a point, the default icon is used, the z-order is 0 and the anchor offset is
       * 0,100.
       */
      public ImageElement(Point2 point) {
         this(null, point, 0, 0, 100);
      }

      public ImageElement(Integer mode, Point2 point) {
         // With a mode, the anchor offset is 0,0 rather than the 0,100 of the point-only
         // constructor.
         this(mode, point, 0, 0, 0);
      }

      public ImageElement(Integer mode, Point2 point, int zOrder, int anchorX, int anchorY) {
         this.mode = mode;
         this.point = point;
         this.zOrder = zOrder;
         this.anchorX = anchorX;
         this.anchorY = anchorY;
      }

      public String render() {
         String iconName = MapStyles.defaultIcon;
         if(this.mode != null) {
            // For a mode with no modeIcons entry, get returns null and the Path tag then holds the
            // text null.
            iconName = MapStyles.modeIcons.get(this.mode);
         }

         String path = (new MapStyles.XmlElement("Path", new MapStyles.StyleValue(iconName))).render();
         String coordinates = (new MapStyles.XmlElement("Coordinates", new MapStyles.StyleValue(this.point))).render();
         String type = (new MapStyles.XmlElement("Type", new MapStyles.StyleValue("image"))).render();
         String zOrder = (new MapStyles.XmlElement("ZOrder", new MapStyles.StyleValue(this.zOrder))).render();
         // The anchor values are joined into text before wrapping, so 0 and 100 give
         // <AnchorOffset>0,100</AnchorOffset>.
         String anchorOffset = (new MapStyles.XmlElement("AnchorOffset", new MapStyles.StyleValue(this.anchorX + "," + this.anchorY))).render();
         String maxResolution = (new MapStyles.XmlElement("MaxResolution", new MapStyles.StyleValue(MapStyles.imageMaxResolution))).render();
         // Children appear in the order Type, Path, MaxResolution, AnchorOffset, ZOrder,
         // Coordinates, for example
         // <DisplayElement><Type>image</Type><Path>…</Path><MaxResolution>7</MaxResolution><AnchorOffset>0,0</AnchorOffset><ZOrder>0</ZOrder><Coordinates>lon,lat</Coordinates></DisplayElement>.
         String displayElement = (new MapStyles.XmlElement("DisplayElement", new MapStyles.StyleValue(type + path + maxResolution + anchorOffset + zOrder + coordinates))).render();
         return displayElement;
      }
   }

   /**
    * Marks one point with outline and fill colors, a radius and a line width, rendered as a
    * point-type DisplayElement.
    */
   public static class PointElement {
      private static final MapStyles.RgbColor WHITE = new MapStyles.RgbColor(255, 255, 255);
      private final MapStyles.RgbColor lineColor;
      private final MapStyles.RgbColor fillColor;
      private final int radius;
      private final int lineWidth;
      private final Point2 point;
      private final int zOrder;


      public PointElement(MapStyles.RgbColor lineColor, MapStyles.RgbColor fillColor, Point2 point, int zOrder) {
         // Defaults the radius to 9 and the line width to 2.
         this(lineColor, fillColor, 9, 2, point, zOrder);
      }

      public PointElement(MapStyles.RgbColor lineColor, MapStyles.RgbColor fillColor, int radius, int lineWidth, Point2 point, int zOrder) {
         this.lineColor = lineColor;
         this.fillColor = fillColor;
         this.radius = radius;
         this.lineWidth = lineWidth;
         this.point = point;
         this.zOrder = zOrder;
      }

      public String render() {
         String type = (new MapStyles.XmlElement("Type", new MapStyles.StyleValue("point"))).render();
         // A null color gives an empty tag such as <LineColor></LineColor>; unlike the polyline
         // and polygon elements, there is no fallback to a mode color.
         String lineColor = (new MapStyles.XmlElement("LineColor", new MapStyles.StyleValue(this.lineColor))).render();
         String fillColor = (new MapStyles.XmlElement("FillColor", new MapStyles.StyleValue(this.fillColor))).render();
         // A value of -1 for line width, z-order or radius renders an empty tag, because -1 is
         // StyleValue's unset marker.
         String lineWidth = (new MapStyles.XmlElement("LineWidth", new MapStyles.StyleValue(this.lineWidth))).render();
         String zOrder = (new MapStyles.XmlElement("ZOrder", new MapStyles.StyleValue(this.zOrder))).render();
         String radius = (new MapStyles.XmlElement("Radius", new MapStyles.StyleValue(this.radius))).render();
         String maxResolution = (new MapStyles.XmlElement("MaxResolution", new MapStyles.StyleValue(MapStyles.pointMaxResolution))).render();
         String coordinates = (new MapStyles.XmlElement("Coordinates", new MapStyles.StyleValue(this.point))).render();
         // Children appear in the order Type, LineColor, MaxResolution, FillColor, LineWidth,
         // ZOrder, Radius, Coordinates.
         String displayElement = (new MapStyles.XmlElement("DisplayElement", new MapStyles.StyleValue(type + lineColor + maxResolution + fillColor + lineWidth + zOrder + radius + coordinates))).render();
         return displayElement;
      }
   }

   /**
    * Draws a line through a list of points, colored by its ProtoColors or, where one is null, by
    * the color registered for its mode.
    */
   public static class PolylineElement {
      private final int mode;
      private final List<Point2> coordinates;
      private final ProtoColor lineColor;
      private final ProtoColor fillColor;
      private final int lineWidth;
      private final int zOrder;
      private final int reserved;


      public PolylineElement(int mode, List<Point2> coordinates, ProtoColor color, int lineWidth, int zOrder, int reserved) {
         // The same color is used for line and fill, so passing null makes both fall back to the
         // mode color.
         this(mode, coordinates, color, color, lineWidth, zOrder, reserved);
      }

      public PolylineElement(int mode, List<Point2> coordinates, ProtoColor lineColor, ProtoColor fillColor, int lineWidth, int zOrder, int reserved) {
         this.mode = mode;
         this.coordinates = coordinates;
         this.lineColor = lineColor;
         this.fillColor = fillColor;
         this.lineWidth = lineWidth;
         this.zOrder = zOrder;
         this.reserved = reserved;
      }

      public String render() {
         String type = (new MapStyles.XmlElement("Type", new MapStyles.StyleValue("polyline"))).render();
         String lineWidth = (new MapStyles.XmlElement("LineWidth", new MapStyles.StyleValue(this.lineWidth))).render();

         String lineColor;
         String fillColor;
         if(this.lineColor == null) {
            // The fallback looks up this element's mode; for an unregistered mode such as 6, get
            // returns null and the tag renders empty.
            lineColor = (new MapStyles.XmlElement("LineColor", new MapStyles.StyleValue(MapStyles.modeColors.get(Integer.valueOf(this.mode))))).render();
         } else {
            lineColor = (new MapStyles.XmlElement("LineColor", new MapStyles.StyleValue(this.lineColor))).render();
         }

         if(this.fillColor == null) {
            fillColor = (new MapStyles.XmlElement("FillColor", new MapStyles.StyleValue(MapStyles.modeColors.get(Integer.valueOf(this.mode))))).render();
         } else {
            fillColor = (new MapStyles.XmlElement("FillColor", new MapStyles.StyleValue(this.fillColor))).render();
         }

         String zOrder = (new MapStyles.XmlElement("ZOrder", new MapStyles.StyleValue(this.zOrder))).render();
         // Written as a flat lon,lat list; unlike the point and image elements, no MaxResolution
         // tag is emitted.
         String coordinates = (new MapStyles.XmlElement("Coordinates", new MapStyles.StyleValue(this.coordinates))).render();
         // Children appear in the order Type, LineWidth, ZOrder, LineColor, FillColor,
         // Coordinates.
         String displayElement = (new MapStyles.XmlElement("DisplayElement", new MapStyles.StyleValue(type + lineWidth + zOrder + lineColor + fillColor + coordinates))).render();
         return displayElement;
      }
   }

   /**
    * Draws a shape whose outline is a list of path points written as x,y in Geometry, with a
    * single point written as lon,lat in Coordinates and a rotation angle.
    */
   public static class PolygonElement {
      private final int mode;
      private final List<GeoPathPoint> pathPoints;
      private final Point2 point;
      private final ProtoColor lineColor;
      private final ProtoColor fillColor;
      private final int lineWidth;
      private final int zOrder;
      private final int reserved;
      private final double rotation;


      public PolygonElement(int mode, List<GeoPathPoint> pathPoints, Point2 point, ProtoColor lineColor, ProtoColor fillColor, int lineWidth, int zOrder, int reserved, double rotation) {
         this.mode = mode;
         this.pathPoints = pathPoints;
         this.point = point;
         this.lineColor = lineColor;
         this.fillColor = fillColor;
         this.lineWidth = lineWidth;
         this.zOrder = zOrder;
         this.reserved = reserved;
         this.rotation = rotation;
      }

      public String render() {
         String type = (new MapStyles.XmlElement("Type", new MapStyles.StyleValue("polygon"))).render();
         String lineWidth = (new MapStyles.XmlElement("LineWidth", new MapStyles.StyleValue(this.lineWidth))).render();

         String lineColor;
         String fillColor;
         // A null color falls back to the mode's entry in modeColors, and to an empty tag if the
         // mode has none.
         if(this.lineColor == null) {
            lineColor = (new MapStyles.XmlElement("LineColor", new MapStyles.StyleValue(MapStyles.modeColors.get(Integer.valueOf(this.mode))))).render();
         } else {
            lineColor = (new MapStyles.XmlElement("LineColor", new MapStyles.StyleValue(this.lineColor))).render();
         }

         if(this.fillColor == null) {
            fillColor = (new MapStyles.XmlElement("FillColor", new MapStyles.StyleValue(MapStyles.modeColors.get(Integer.valueOf(this.mode))))).render();
         } else {
            fillColor = (new MapStyles.XmlElement("FillColor", new MapStyles.StyleValue(this.fillColor))).render();
         }

         String zOrder = (new MapStyles.XmlElement("ZOrder", new MapStyles.StyleValue(this.zOrder))).render();
         // A rotation of exactly -1.0 renders an empty RotationAngle tag, while 90 renders as
         // 90.0.
         String rotationAngle = (new MapStyles.XmlElement("RotationAngle", new MapStyles.StyleValue(this.rotation))).render();
         // The true argument selects the GeoPathPoint constructor, so path points are written as
         // x,y.
         String geometry = (new MapStyles.XmlElement("Geometry", new MapStyles.StyleValue(this.pathPoints, true))).render();
         String coordinates = (new MapStyles.XmlElement("Coordinates", new MapStyles.StyleValue(this.point))).render();
         // Children appear in the order Type, LineWidth, ZOrder, LineColor, FillColor,
         // RotationAngle, Geometry, Coordinates.
         String displayElement = (new MapStyles.XmlElement("DisplayElement", new MapStyles.StyleValue(type + lineWidth + zOrder + lineColor + fillColor + rotationAngle + geometry + coordinates))).render();
         return displayElement;
      }
   }
}
