public class SpriteMover extends SpriteObject {

	// Collision detection...
	private Region[] hitList = new Region[20];
	private Region[] obstacles = new Region[50];

	////////////////////////////////////////////////////////////////////////
	// SpriteMover constructor
	////////////////////////////////////////////////////////////////////////
	public SpriteMover(Animation anim_, int x_, int y_) {
		super(anim_, x_, y_);
	}

	////////////////////////////////////////////////////////////////////////
	// private method: findClearance
	//
	// Finds how many pixels the sprite at (x, y) has to step aside
	// (toward side_) to get past the obstacles that block it when it
	// moves in direction dmi_.  Only steps below dist_ are tried.
	// If no step clears every obstacle then -1 is returned.
	////////////////////////////////////////////////////////////////////////
	private int findClearance(
		TileMap map, Trigger t_,
		int dmi_, int side_, int dist_, boolean ignoreTiles_,
	boolean ignoreSprites_, int x, int y) {

		int dx = 0;		// test x
		int dy = 0;		// test y
		int rx;			// region left
		int ry;			// region top
		int rw;			// region width
		int rh;			// region height
		// The swept box covers the start position and the test position on each axis.
		int ox = 0;     // swept area left
		int oy = 0;     // swept area top
		int ow = 0;     // swept area width
		int oh = 0;     // swept area height
		int nobs = 0; 	// number of obstacles found
		int ii;
		int nii;
		int ctr;
		Region mr;  // trigger region
		Region o;
		Actor npc;
		Trigger npcr;

		// Set beginning distance covered
		switch (dmi_) {
			case 1:		// up
				oy = Math.min(dy = y - 1, y);
				oh = Math.abs(dy - y);
				break;
			case 2:		// down
				oy = Math.min(dy = y + 1, y);
				oh = Math.abs(dy - y);
				break;
			case 4:		// left
				ox = Math.min(dx = x - 1, x);
				ow = Math.abs(dx - x);
				break;
			case 8:		// right
				ox = Math.min(dx = x + 1, x);
				ow = Math.abs(dx - x);
				break;
			default:
				return -1;
		}

		// Sweep the whole distance toward the side
		switch (side_) {
			case 1:
				oy = Math.min(dy = y - dist_, y);
				oh = Math.abs(dy - y);
				break;
			case 2:
				oy = Math.min(dy = y + dist_, y);
				oh = Math.abs(dy - y);
				break;
			case 4:
				ox = Math.min(dx = x - dist_, x);
				ow = Math.abs(dx - x);
				break;
			case 8:
				ox = Math.min(dx = x + dist_, x);
				ow = Math.abs(dx - x);
				break;
			default:
				return -1;
		}

		// Collect everything the swept area touches
		nii = t_.actionCount();
		for (ii=0; ii<nii; ii++) {
			mr = t_.getAction(ii);

			// Move region to the sprites current position
			rx = ox + mr.left;
			ry = oy + mr.top;
			rw = mr.width + ow;
			rh = mr.height + oh;

			// Check tiles
			if (ignoreTiles_ == false) {
				// Obstacles
				int oi = map.obstacleCount();
				for (ctr = 0; ctr < oi; ctr++) {
					o = map.getObstacle(ctr);
					if (GameUtils.intersects(rx, rw, o.left, o.width) &&
						GameUtils.intersects(ry, rh, o.top, o.height)) {
						obstacles[nobs++] = o;

						// Current obstacle list is full
						if (nobs == obstacles.length) {
							Region[] tmp = new Region[obstacles.length + 50];
							for (int ctr2 = 0; ctr2 < obstacles.length; ctr2++) {
								tmp[ctr2] = obstacles[ctr2];
							}
							obstacles = tmp;
						}
					}
				}
			} // end if ignoreTiles

			// Check sprites
			if (ignoreSprites_ == false) {
				int si = map.spriteCount();
				for (ctr = 0; ctr < si; ctr++) {
					if ((npc = map.getSprite(ctr)) != this && npc instanceof SpriteObject) {
						if ((npcr = ((SpriteObject) npc).sprite.getTrigger()) != null &&
							!((SpriteObject) npc).letsPass(this)) {
							int rii = npcr.actionCount();
							for (int j = 0; j < rii; j++) {
								o = npcr.getAction(j);
								if (GameUtils.intersects(rx, rw, npc.x + o.left, o.width) &&
									GameUtils.intersects(ry, rh, npc.y + o.top, o.height)) {
									obstacles[nobs++] = new Region(npc.x + o.left,
									npc.y + o.top,
									o.width, o.height, null);

									// Current obstacle list is full
									if (nobs == obstacles.length) {
										Region[] tmp = new Region[obstacles.length + 50];
										for (int ctr2 = 0; ctr2 < obstacles.length; ctr2++) {
											tmp[ctr2] = obstacles[ctr2];
										}
										obstacles = tmp;
									}
								}
							} // end for j
						}
					}
				}
			} // end if ignoreSprites
		} // end for

		// Check for clear distance
		switch (dmi_) {
			case 1:
			case 2:
				oy = y;
				oh = 0;
				break;
			case 4:
			case 8:
				ox = x;
				ow = 0;
				break;
			default:
				break;
		}


		nii = t_.actionCount();
		for (ii=0; ii<nii; ii++) {
			mr = t_.getAction(ii);

			// The first step that clears every obstacle is returned. A later action is tried only
			// when an earlier one finds no step.
			for (int ctr2 = 1; ctr2 < dist_; ctr2++) {
				switch (side_) {
					case 1:
						oy = Math.min(dy = y - ctr2, y);
						oh = Math.abs(dy - y);
						break;
					case 2:
						oy = Math.min(dy = y + ctr2, y);
						oh = Math.abs(dy - y);
						break;
					case 4:
						ox = Math.min(dx = x - ctr2, x);
						ow = Math.abs(dx - x);
						break;
					case 8:
						ox = Math.min(dx = x + ctr2, x);
						ow = Math.abs(dx - x);
						break;
					default:
						break;
				}

				// Move region to the sprites current position
				rx = ox + mr.left;
				ry = oy + mr.top;
				rw = mr.width + ow;
				rh = mr.height + oh;

				// See if the test point hits any obstacles
				boolean hit = false;
				for (ctr = 0; ctr < nobs; ctr++) {
					if ((GameUtils.intersects(dx + mr.left, mr.width, obstacles[ctr].left, obstacles[ctr].width) &&
						GameUtils.intersects(dy + mr.top, mr.height, obstacles[ctr].top, obstacles[ctr].height)) ||
						(GameUtils.intersects(rx, rw, obstacles[ctr].left, obstacles[ctr].width) &&
						GameUtils.intersects(ry, rh, obstacles[ctr].top, obstacles[ctr].height))) {
						hit = true;
						break;
					}
				}

				// No obstructions
				if (hit == false) {
					return ctr2;
				}
			} // end for ctr2<dist_
		} // end for
		return -1;
	}

	////////////////////////////////////////////////////////////////////////
	// public method: moveBy
	//
	// Applies a direction and magnitude of movement to the sprite.
	// Returns true if the sprite's position changed.
	////////////////////////////////////////////////////////////////////////
	public final boolean moveBy(TileMap map,
		int dir, int mag, int stepCount,
		int stepSize, boolean ignoreTiles_,
		boolean ignoreSprites_, boolean ignoreEvents_) {
		Trigger s2 = sprite.getTrigger();

		int x2 = x;	// original x-position
		int y2 = y;	// original y-position
		int nx = x2;
		int ny = y2;

		// Set destination
		switch (dir) {
			case 1:		// up
				ny = y2 - mag;
				break;
			case 2:		// down
				ny = y2 + mag;
				break;
			case 4:		// left
				nx = x2 - mag;
				break;
			case 8:		// right
				nx = x2 + mag;
				break;
			default:
				return false;
		}

		// Check for tiles, sprites and events...
		if (map != null && s2 != null && s2.actionCount() != 0 && (ignoreTiles_ == false || ignoreSprites_ == false || ignoreEvents_ == false)) {
			LevelScreen list_ = listener; // listener
			int nrmls = 0;
			int ctr2;
			int ctr3;
			int edge;       // stopping position

			// Movement bounding box
			int mx = Math.min(nx, x2);
			int my = Math.min(ny, y2);
			int mw = Math.abs(nx - x2);
			int mh = Math.abs(ny - y2);

			int sx;         // sprite x
			int sy;         // sprite y
			int sw;         // sprite width
			int sh;         // sprite height
			int oi;         // obstacle count
			int ei;         // event count
			int si;         // sprite count
			int ii;         // sprite index
			int ii2;        // action index
			Region ta;      // this sprite's action
			Region oa;      // obstacle
			Region ea;      // event
			Actor m1;       // sprite
			Trigger s1;     // sprite actions
			Region sa1;     // sprite action 1

			int bi = s2.actionCount();
			for (ii2=0; ii2<bi; ii2++) {
				ta = s2.getAction(ii2);
				// Each action collects and dispatches its own hits.
				nrmls = 0;

				// Compute region
				sx = mx + ta.left;
				sy = my + ta.top;
				sw = ta.width + mw;
				sh = ta.height + mh;

				// Check tiles
				if (ignoreTiles_ == false) {
					// Check action areas against the obstacles region
					oi = map.obstacleCount();
					for (ctr2 = 0; ctr2 < oi; ctr2++) {
						oa = map.getObstacle(ctr2);

						// If this action collides with the obstacles region
						if (GameUtils.intersects(sx, sw, oa.left, oa.width) &&
							GameUtils.intersects(sy, sh, oa.top, oa.height)) {
							// Stop at the near edge of the obstacle
							oa.tag = map;
							switch (dir) {
								case 1:
									if ((edge = oa.top + oa.height + 1 - ta.top) > ny) {
										ny = edge;
										// A nearer limit clears the hits collected so far. The
										// list then holds the limiting hit and any later hits.
										nrmls = 0;
									}
									break;
								case 2:
									if ((edge = oa.top - 1 - ta.height - ta.top) < ny) {
										ny = edge;
										nrmls = 0;
									}
									break;
								case 4:
									if ((edge = oa.left + oa.width + 1 - ta.left) > nx) {
										nx = edge;
										nrmls = 0;
									}
									break;
								case 8:
									if ((edge = oa.left - 1 - ta.width - ta.left) < nx) {
										nx = edge;
										nrmls = 0;
									}
									break;
								default:
									break;
							}

							// Remember the hit, growing the list when it is full
							hitList[nrmls++] = oa;
							if (nrmls == hitList.length) {
								Region[] tmp = new Region[hitList.length + 50];
								for (ctr3 = 0; ctr3 < hitList.length; ctr3++) {
									tmp[ctr3] = hitList[ctr3];
								}
								hitList = tmp;
							}
						}
					}
				} // end if tiles

				// Check against sprites
				if (ignoreSprites_ == false) {
					si = map.spriteCount();
					for (ii = 0; ii < si; ii++) {
						if ((m1 = map.getSprite(ii)) != this &&
							m1 instanceof SpriteObject &&
							(s1 = ((SpriteObject) m1).sprite.getTrigger()) != null &&
							!((SpriteObject) m1).letsPass(this)) {
							// For each sprite action
							int bi2 = s1.actionCount();
							for (ctr3 = 0; ctr3 < bi2; ctr3++) {
								sa1 = s1.getAction(ctr3);
								if (GameUtils.intersects(sx, sw, m1.x + sa1.left, sa1.width) &&
									GameUtils.intersects(sy, sh, m1.y + sa1.top, sa1.height)) {
									sa1.tag = m1;
									switch (dir) {
										case 1:
											if ((edge = m1.y + sa1.top + sa1.height + 1 - ta.top) > ny) {
												ny = edge;
												nrmls = 0;
											}
											break;
										case 2:
											if ((edge = m1.y + sa1.top - 1 - ta.height - ta.top) < ny) {
												ny = edge;
												nrmls = 0;
											}
											break;
										case 4:
											if ((edge = m1.x + sa1.left + sa1.width + 1 - ta.left) > nx) {
												nx = edge;
												nrmls = 0;
											}
											break;
										case 8:
											if ((edge = m1.x + sa1.left - 1 - ta.width - ta.left) < nx) {
												nx = edge;
												nrmls = 0;
											}
											break;
										default:
											break;
									}

									// Remember the hit, growing the list when it is full
									hitList[nrmls++] = sa1;
									if (nrmls == hitList.length) {
										Region[] tmp = new Region[hitList.length + 50];
										for (ctr2 = 0; ctr2 < hitList.length; ctr2++) {
											tmp[ctr2] = hitList[ctr2];
										}
										hitList = tmp;
									}
								}
							} // end for ctr3
						}
					}
				} // end if sprites

				// Blocked: try to slip around the obstacle
				if (x2 == nx && y2 == ny && stepCount > 0 && (ignoreTiles_ == false || ignoreSprites_ == false)) {
					int z = -1;
					int z2 = -1;
					switch (dir) {
						case 1:
						case 2:
							z = findClearance(map, s2, dir, 4, stepCount, ignoreTiles_, ignoreSprites_, x2, y2);
							z2 = findClearance(map, s2, dir, 8, stepCount, ignoreTiles_, ignoreSprites_, x2, y2);
							if (z != -1 && z2 != -1) {
								if (z < z2) {
									nx -= Math.min(stepSize, z);
								} else {
									nx += Math.min(stepSize, z2);
								}
							} else if (z != -1) {
								nx -= Math.min(stepSize, z);
							} else if (z2 != -1) {
								nx += Math.min(stepSize, z2);
							}
							break;
						case 4:
						case 8:
							z = findClearance(map, s2, dir, 1, stepCount, ignoreTiles_, ignoreSprites_, x2, y2);
							z2 = findClearance(map, s2, dir, 2, stepCount, ignoreTiles_, ignoreSprites_, x2, y2);
							if (z != -1 && z2 != -1) {
								if (z < z2) {
									ny -= Math.min(stepSize, z);
								} else {
									ny += Math.min(stepSize, z2);
								}
							} else if (z != -1) {
								ny -= Math.min(stepSize, z);
							} else if (z2 != -1) {
								ny += Math.min(stepSize, z2);
							}
							break;
						default:
							break;
					} // end switch (dir)
				} // end if

				// Recompute our position
				mx = Math.min(nx, x2);
				my = Math.min(ny, y2);
				mw = Math.abs(nx - x2);
				mh = Math.abs(ny - y2);

				// Check for events...
				if (ignoreEvents_ == false) {
					// Compute region
					sx = mx + ta.left;
					sy = my + ta.top;
					sw = ta.width + mw;
					sh = ta.height + mh;

					// Add collision actions to to the event buffer...
					for (ii = 0; ii < nrmls; ii++) {
						if (list_ != null && hitList[ii].label != null &&
							hitList[ii].label.length() > 0) {
							list_.onEvent(hitList[ii].label, hitList[ii].tag);
						}
					}

					// Check events
					ei = map.eventCount();
					for (ctr2 = 0; ctr2 < ei; ctr2++) {
						ea = map.getEvent(ctr2);

						// If this action collides with the event region
						if (GameUtils.intersects(sx, sw, ea.left, ea.width) &&
							GameUtils.intersects(sy, sh, ea.top, ea.height)) {
							if (list_ != null && ea.label != null &&
								ea.label.length() > 0) {
								list_.onEvent(ea.label, map);
							}
						}
					}
				} // end if events

				// Update our position
				x = nx;
				y = ny;

				// Sprite collisions?
				if (ignoreEvents_ == false) {
					si = map.spriteCount();
					for (ii = 0; ii < si; ii++) {
						if ((m1 = map.getSprite(ii)) != this &&
							m1 instanceof SpriteObject &&
							(s1 = ((SpriteObject) m1).sprite.getTrigger()) != null &&
							!((SpriteObject) m1).blocksPassage(this)) {
							// For each sprite condition
							int bi2 = s1.conditionCount();
							for (ctr3 = 0; ctr3 < bi2; ctr3++) {
								sa1 = s1.getCondition(ctr3);
								if (GameUtils.intersects(sx, sw, m1.x + sa1.left, sa1.width) &&
									GameUtils.intersects(sy, sh, m1.y + sa1.top, sa1.height)) {
									if (list_ != null && sa1.label != null &&
										sa1.label.length() > 0) {
										list_.onEvent(sa1.label, m1);
									}
								}
							}
						} // end for ctr3
					}
				} // end if sprites
			} // end for ii2
		} else {
			x = nx;
			y = ny;
			return true;
		}

		// Did we move?
		if (x2 != x || y2 != y) {
			return true;
		} else {
			return false;
		}
	}
}
