/*
 * Ties one piece row's choices and its selected piece to the row's views and RecyclerView holder.
 */
package app.model;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PieceRow
{
    public ArrayList<DepotPiece> pieceOptions;
    public DepotPiece selectedPiece;
    public PieceViews views;
    public RecyclerView.ViewHolder holder;
}
