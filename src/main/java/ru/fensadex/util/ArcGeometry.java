package ru.fensadex.util;

import com.badlogic.gdx.math.Vector2;

import java.util.Random;

/**
 * Class use for math actions
 */

public final class ArcGeometry {

    private static Random random = new Random();

    /**
     * Returns a point 180 units from both inputs, on the perpendicular bisector of their chord,
     * with the side chosen from the input order.
     */
    public static Vector2 computeArcPoint(final float x1, final float y1, final float x2, final float y2) {
        float xret;
        float yret;
        // Для случая, когда точки лежат на параллельных осях.
        if (x1 == x2) {
            // A vertical chord puts the point 180 to the side of the midpoint, not on the circle,
            // whose centre would be at the same distance.
            xret = x1 + (y1 > y2 ? 1 : -1) * 180.0F;
            yret = (y2 - y1) / 2 + y1;
            return new Vector2(xret, yret);
        }
        if (y1 == y2) {
            yret = (x1 > x2 ? 1 : -1) * 180.0F + y1;
            xret = (x2 - x1) / 2 + x1;
            return new Vector2(xret, yret);
        }
        // Вычисления для общего случая.

        // Средняя точка хорды. Эту точку точно пересекает серединный перпендикуляр.

        float avgX = (x2 - x1) / 2 + x1;
        float avgY = (y2 - y1) / 2 + y1;

        // Нашли угловой коэффициент хорды. Введем также коэффициент серединного перпендикуляра.
        double chordK = (x1 - avgX) / (y1 - avgY);

        // Свободный член для серединного перпендикуляра, который проходит через среднюю точку хорды со свободным членом avgY.
        double perpB = avgX * chordK + avgY;

        // Начальные коэффициенты для уравнения окружности.

        double a = Math.pow(chordK, 2) + 1;
        // These come from substituting the bisector line into a circle of radius 180 around the
        // midpoint.
        double b = 2.0F * avgY * chordK - 2.0F * avgX - 2.0 * chordK * perpB;
        double c = Math.pow(avgX, 2) - 2.0F * avgY * perpB + Math.pow(avgY, 2) + Math.pow(perpB, 2) - Math.pow(180, 2);

        // The root is chosen by whether y1 lies below the midpoint; if the inputs are too far
        // apart, the square root is NaN.
        if (y1 <= avgY) {
            xret = (float) ((-b + Math.sqrt(Math.pow(b, 2) - c * (4 * a))) / (a * 2));
        } else {
            xret = (float) ((-b - Math.sqrt(Math.pow(b, 2) - c * (4 * a))) / (a * 2));
        }
        yret = (float) (perpB - chordK * xret);
        return new Vector2(xret, yret);
    }

}
