/*
 * Holds one piece used on a service: its codes and name, its count and prices as ints, and the
 * RecyclerView holder showing it.
 */
package app.model;

import androidx.recyclerview.widget.RecyclerView;

public class TechnicianPiece
{
    public RecyclerView.ViewHolder holder;
    public String token;
    public String username;
    public String code;
    public String pieceCode;
    public String pieceName = "";
    public int pieceNumber;
    public int piecePrice;
    public int sumPrice;
    public int buyPrice;
}
