/*
 * Smooths stroke widths at the end of a path: both public passes look only at the last ten points
 * and return early when there are fewer. optimizeTailPointsBack rewrites those widths in place as
 * a falling ramp when two neighbours differ by 2 or more. optimizeTailPoints finds jumps scaled by
 * paintWidthScale and inserts the points built by getExtraPoins after the first point of each
 * jump, flagged as mutation points.
 */
package com.by.hw.util;

import android.util.Log;

import com.by.hw.drawcomponent.ByNote;
import com.by.hw.drawcomponent.ByPath;
import com.by.hw.drawcomponent.ByPoint;

import java.util.ArrayList;
import java.util.List;

public class TailPointsManager {
	/**
	 * 线条尾部的结束处理处 / 模拟粗细效果 由位抖乱导致的点
	 * 
	 * @param byPath
	 */
	// 线条尾部的结束处理处
	public static void optimizeTailPointsBack(ByPath byPath) {

		List<ByPoint> curPointList = byPath.getPointList();
		int size = curPointList.size();
		if (size < 10) {
			return;
		}

		List<ByPoint> lastMoveList = curPointList.subList(
				curPointList.size() - 10, curPointList.size());

		for (int i = 0; i < lastMoveList.size() - 1; i++) {
			if (Math.abs(lastMoveList.get(i).getPointStroke()
					- lastMoveList.get(i + 1).getPointStroke()) < 2) {
				continue;
			}

			// The clamp tests the value before the decrement, so a first width of 5 gives 4, 3, 2,
			// 1, 1, 1, 1, 1, 1, 1. The subList view writes straight to the path's own points.
			float initStroke = lastMoveList.get(0).getPointStroke();
			for (int j = 0; j < lastMoveList.size(); j++) {
				float s = initStroke--;
				// 去掉0.0点
				if (s <= 1) {
					s = 1;
				} else {
					s = initStroke;
				}
				lastMoveList.get(j).setPointStroke(s);

			}

		}

	}

	/**
	 * 抖动之后的笔锋变化很大的优化处理
	 * 
	 * @param paintWidthScale
	 *            当前对笔锋的缩放控制值
	 * 
	 * @param byPath
	 * 
	 * 
	 */
	// 模拟粗细效果,笔锋忽粗忽细
	public static void optimizeTailPoints(ByPath byPath, float paintWidthScale) {

		List<ByPoint> curPointList = byPath.getPointList();
		int size = curPointList.size();
		if (size < 10) {
			return;
		}

		// 取最后十个点来优化
		int dealPointsCount = 10;

		List<PointPair> mutationCommentList = new ArrayList<PointPair>();
		// Nine neighbouring pairs are checked; widths 8 and 4 with scale 1.5 give 4 / 1.5 = 2.67,
		// which counts as a jump.
		for (int i = curPointList.size() - dealPointsCount; i < curPointList
				.size() - 1; i++) {
			ByPoint point_1 = curPointList.get(i);
			ByPoint point_2 = curPointList.get(i + 1);

			float d = Math.abs(point_1.getPointStroke()
					- point_2.getPointStroke()) / paintWidthScale;
			if (d >= 2) {
				mutationCommentList.add(new PointPair(point_1, point_2));
			}

		}

		if (ByNote.SHOULD_OPEN_LOG) {
			Log.i("ycc-bf", "mutationCommentList size="
					+ mutationCommentList.size());
		}

		for (PointPair pointPair : mutationCommentList) {

			// Each insertion shifts later indices, so the start point is found again with indexOf
			// on every pass.
			int position = curPointList.indexOf(pointPair.start) + 1;
			List<ByPoint> extraPoints = getExtraPoins(pointPair.start,
					pointPair.end, paintWidthScale);
			curPointList.addAll(position, extraPoints);
		}

	}

	/**
	 * 传入两个变化很大的点[之间缺少正常变化的点], 生成这两个点之间应该存在的切合的点
	 * 
	 * @param startPoint
	 * @param endPoint
	 * @param paintWidthScale
	 * 
	 * @return
	 */
	public static List<ByPoint> getExtraPoins(ByPoint startPoint,
			ByPoint endPoint, float paintWidthScale) {

		if (ByNote.SHOULD_OPEN_LOG) {
			Log.i("ycc-fxy", startPoint.toString() + "-----"
					+ endPoint.toString());
		}

		float x_s = startPoint.x;
		float y_s = startPoint.y;

		float x_e = endPoint.x;
		float y_e = endPoint.y;

		float init_s = startPoint.getPointStroke();

		// 必须是粗向细变化, 这个值
		float end_s = endPoint.getPointStroke();

		List<ByPoint> resultPointList = new ArrayList<ByPoint>();

		// Equal endpoints give no points. Vertical and horizontal spans give 16 points from the
		// start up to one step short of the end, all with width max(start, end), since the
		// decrement there is multiplied by 0.
		if (x_s == x_e && y_s == y_e) {
			return resultPointList;
		}

		// 垂直线条
		if (x_s == x_e) {
			int totalStepCount = 16;
			float yStep = (y_e - y_s) / totalStepCount;

			float s = init_s - paintWidthScale * 0;
			for (int i = 0; i < totalStepCount; i++) {
				float pX = x_s;
				float pY = y_s + yStep * i;

				if (s <= end_s) {
					s = end_s;
				}

				ByPoint byPoint = new ByPoint(pX, pY, s);
				byPoint.setMutationPoint(true);
				resultPointList.add(byPoint);
			}

			return resultPointList;
		}

		// 水平线条
		if (y_s == y_e) {
			int totalStepCount = 16;
			float xStep = (x_e - x_s) / totalStepCount;

			float s = init_s - paintWidthScale * 0;
			for (int i = 0; i < totalStepCount; i++) {
				float pX = x_s + xStep * i;
				float pY = y_s;

				if (s <= end_s) {
					s = end_s;
				}

				ByPoint byPoint = new ByPoint(pX, pY, s);
				byPoint.setMutationPoint(true);

				resultPointList.add(byPoint);
			}

			return resultPointList;
		}

		// 一般处理 y=kx+b 在端点间多拟合一些点
		float k = (y_e - y_s) / (x_e - x_s);
		float b = y_e - k * x_e;

		// 减去起始点和结束点
		int totalStepCount = 16;
		float xStep = (x_e - x_s) / totalStepCount;

		// Sloped spans follow the line through both points and keep steps 1 to 14 of 16, so x from
		// 0 to 32 gives x = 2, 4, ..., 28.
		for (int i = 1; i < totalStepCount - 1; i++) {
			float pX = x_s + xStep * i;
			float pY = k * pX + b;

			// With start 10, end 4 and scale 1, the widths are 9, 8, 7, 6, 5, then 4 for the rest.
			float s = init_s - paintWidthScale * i;
			if (s <= end_s) {
				s = end_s;
			}

			ByPoint byPoint = new ByPoint(pX, pY, s);
			byPoint.setMutationPoint(true);
			resultPointList.add(byPoint);
		}

		return resultPointList;
	}

	/**
	 * A neighbouring pair whose widths jump; the extra points go after start.
	 */
	static final class PointPair {
		ByPoint start;
		ByPoint end;

		PointPair(ByPoint start, ByPoint end) {
			this.start = start;
			this.end = end;
		}
	}

}
