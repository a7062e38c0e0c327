/*
 * Runs a solo trivia round on the PantallaJugarSolo screen. Tapping a category row, or the
 * all-categories row, resets the round, asks for confirmation, then shows seven question dialogs
 * one after another, recording each answer as "1" or "0" in listaAciertos. Questions come from a
 * local store kept by FicheroPreguntas, which is topped up from the server whenever it holds fewer
 * than 10 questions for a category. After the seventh answer the hits and misses are sent to the
 * server; if that is rejected, or the activity stops mid-round, the answers go to the
 * pending-request file that onResume passes to FicheroPeticionesJugarSolo. The flag
 * fallarPregPorPulsarHome links these paths: it is set when the user confirms and cleared when the
 * server replies or onStop queues the round.
 */
package aul.irm.trivia2.chat;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aul.irm.trivia2.PantallaJugarSolo;
import aul.irm.trivia2.PantallaNuevaPartida;
import aul.irm.trivia2.R;
import aul.irm.trivia2.beans.EstadisPartidaActual;
import aul.irm.trivia2.beans.juego.GrupoPreguntas;
import aul.irm.trivia2.beans.juego.PreguntaReto;
import aul.irm.trivia2.beans.servidor.RespuestaServidor;
import aul.irm.trivia2.dialogos.OnConfirmarListener;
import aul.irm.trivia2.dialogos.OnRespuestaListener;
import aul.irm.trivia2.dialogos.TrivialAlertDialog;
import aul.irm.trivia2.dialogos.TrivialConfirmDialog;
import aul.irm.trivia2.dialogos.TrivialProgressDialog;
import aul.irm.trivia2.server.HacerPeticion;
import aul.irm.trivia2.server.OnRespuestaServidorListener;
import aul.irm.trivia2.utils.FicheroPeticionesJugarSolo;
import aul.irm.trivia2.utils.FicheroPreguntas;
import aul.irm.trivia2.utils.Utilidades;

import java.util.ArrayList;

/**
 * Holds the state of one round at a time; each category tap overwrites it through limpiar.
 */
public class ChatSolo
{
	private PantallaJugarSolo		actividad;
	/**
	 * Dialog of the question on screen, replaced for each new question and dismissed in onStop
	 * when a round is abandoned.
	 */
	private Chateo					chat;
	/**
	 * Shown while a batch is fetched for an empty category; guardarRespuestasServidor replaces it
	 * with a new instance before the upload, so the upload callback dismisses that one.
	 */
	private TrivialProgressDialog	mTrivialProgressDialog;
	private FragmentManager			fm;
	private String					idUsuario;
	private String					idioma;
	private PreguntaReto			pregunta;

	/**
	 * Counts answers that were followed by another question. With TOTAL_PREG at 6 a round asks
	 * seven questions: answers one to six raise it to 1 through 6 and each starts a new question,
	 * and the seventh answer finds 6 and ends the round.
	 */
	private int						numPreg;
	/**
	 * Correct answers so far; it picks the closing message, and 7 means every question was right.
	 */
	private int						numAciertos;
	private int						TOTAL_PREG;

	/**
	 * Category written by onStop for an abandoned round: 1 to 7 for a single category and 0 for
	 * the mixed round, matching the cat argument of guardarRespuestasServidor.
	 */
	private int						catGeneral;

	/**
	 * True only for the mixed round; it is set after limpiar because limpiar clears it.
	 */
	private boolean					esTodasCat;
	/**
	 * One entry per answered question, in order; in a mixed round the index is what ties an answer
	 * to its category.
	 */
	private ArrayList<String>		listaAciertos	= new ArrayList<String>();

	/**
	 * True from confirmation until the server replies to the upload; while set, onStop queues the
	 * partial answers, and hacerPregunta shows a question only while it is still set.
	 */
	private boolean					fallarPregPorPulsarHome;

	/**
	 * Must be built after the activity's layout is set, since gestionarBotones looks up views by
	 * id and attaches listeners to them right away.
	 */
	public ChatSolo(final PantallaJugarSolo actividad, final String idUsuario,
			final String idioma) 
	{
		this.actividad = actividad;
		this.idUsuario = idUsuario;
		this.idioma = idioma;
		mTrivialProgressDialog = TrivialProgressDialog
				.newInstance(this.actividad.getString(R.string.buscando___));
		fm = this.actividad.getSupportFragmentManager();
		// diseñar los botones
		gestionarBotones();
	}

	/**
	 * Meant to be called from the activity's onResume so answers queued earlier by onStop or by a
	 * rejected upload are handed back to FicheroPeticionesJugarSolo.
	 */
	public void onResume()
	{
		// Comprobar si hay alguna peticion pendiente
		FicheroPeticionesJugarSolo.gestionarPeticionesJugarSolo(idUsuario, actividad);
	}

	public void onStop()
	{
		// The flag is cleared before the file write, so a second onStop, or a write that throws,
		// cannot queue the same answers twice; any exception here is ignored.
		if (fallarPregPorPulsarHome)
		{
			try
			{
				fallarPregPorPulsarHome = false;
				
				//Insertar estadis en fichero peticiones
				FicheroPeticionesJugarSolo.insertarPeticion(idUsuario, idioma, catGeneral, listaAciertos, actividad);
				
				//Cerrar pregunta si la tuvieramos abierta
				if(chat != null)
					chat.dismissAllowingStateLoss();
			}
			catch (Exception e)
			{}
		}
	}

	private void gestionarBotones()
	{
		TextView catName;

		// Only the "fut_es" language swaps the seven labels for football ones; any other language
		// keeps the labels from the layout.
		if ("fut_es".equalsIgnoreCase(idioma))
		{
			catName = (TextView) actividad.findViewById(R.id.texto_cat_1);
			catName.setText(R.string.categoria1_fut);

			catName = (TextView) actividad.findViewById(R.id.texto_cat_2);
			catName.setText(R.string.categoria2_fut);

			catName = (TextView) actividad.findViewById(R.id.texto_cat_3);
			catName.setText(R.string.categoria3_fut);

			catName = (TextView) actividad.findViewById(R.id.texto_cat_4);
			catName.setText(R.string.categoria4_fut);

			catName = (TextView) actividad.findViewById(R.id.texto_cat_5);
			catName.setText(R.string.categoria5_fut);

			catName = (TextView) actividad.findViewById(R.id.texto_cat_6);
			catName.setText(R.string.categoria6_fut);

			catName = (TextView) actividad.findViewById(R.id.texto_cat_7);
			catName.setText(R.string.categoria7_fut);
		}

		/*
		 * Boton volver-------------------------------------------------------------------------------
		 */
		final ImageView botonMenuPantallaPrinc = (ImageView) actividad.findViewById(R.id.btn_menu_prin_volver);
		// Opens PantallaNuevaPartida and passes the player id as the ID_JUGADOR extra.
		botonMenuPantallaPrinc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Intent i;
				i = new Intent(actividad, PantallaNuevaPartida.class);
				// Nos aseguramos de seleccionar el extra que se envia.
				i.putExtra("ID_JUGADOR", idUsuario);
				actividad.startActivity(i);

			}
		});

		/*
		 * LinearLayout categoria 1
		 * ----------------------------------------------------------------------------
		 */
		final LinearLayout catancho1 = (LinearLayout) actividad.findViewById(R.id.id_cat_1);
		catancho1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				catGeneral = 1;
				// This call with esPrimeraVez true matters only for its top-up: below 10 stored
				// questions a batch is requested, but its callback will not start a question, and
				// any question loaded here is cleared by limpiar next. The first real question is
				// loaded by hacerPregunta after confirmation.
				getPreguntaCategoria(1, true);
				limpiar();
				confirmarHacerPreguntas(1);
			}

		});

		/*
		 * LinearLayout categoria 2
		 * ----------------------------------------------------------------------------
		 */
		final LinearLayout catancho2 = (LinearLayout) actividad.findViewById(R.id.id_cat_2);
		catancho2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				catGeneral = 2;
				// Categories 2 to 7 repeat the sequence of category 1, each with its own number as
				// both round and reported category.
				getPreguntaCategoria(2, true);
				limpiar();
				confirmarHacerPreguntas(2);
			}

		});

		/*
		 * LinearLayout categoria 3
		 * ----------------------------------------------------------------------------
		 */
		final LinearLayout catancho3 = (LinearLayout) actividad.findViewById(R.id.id_cat_3);
		catancho3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				catGeneral = 3;
				getPreguntaCategoria(3, true);
				limpiar();
				confirmarHacerPreguntas(3);
			}

		});

		/*
		 * LinearLayout categoria 4
		 * ----------------------------------------------------------------------------
		 */
		final LinearLayout catancho4 = (LinearLayout) actividad.findViewById(R.id.id_cat_4);
		catancho4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				catGeneral = 4;
				getPreguntaCategoria(4, true);
				limpiar();
				confirmarHacerPreguntas(4);
			}

		});

		/*
		 * LinearLayout categoria 5
		 * ----------------------------------------------------------------------------
		 */
		final LinearLayout catancho5 = (LinearLayout) actividad.findViewById(R.id.id_cat_5);
		catancho5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				catGeneral = 5;
				getPreguntaCategoria(5, true);
				limpiar();
				confirmarHacerPreguntas(5);
			}

		});

		/*
		 * LinearLayout categoria 6
		 * ----------------------------------------------------------------------------
		 */
		final LinearLayout catancho6 = (LinearLayout) actividad.findViewById(R.id.id_cat_6);
		catancho6.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				catGeneral = 6;
				getPreguntaCategoria(6, true);
				limpiar();
				confirmarHacerPreguntas(6);
			}

		});

		/*
		 * LinearLayout categoria 7
		 * ----------------------------------------------------------------------------
		 */
		final LinearLayout catancho7 = (LinearLayout) actividad.findViewById(R.id.id_cat_7);
		catancho7.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				catGeneral = 7;
				getPreguntaCategoria(7, true);
				limpiar();
				confirmarHacerPreguntas(7);
			}

		});

		/*
		 * LinearLayout todas las categoria
		 * ----------------------------------------------------------------------------
		 */
		final LinearLayout todaslasCatAncho = (LinearLayout) actividad.findViewById(R.id.id_cat_todas);
		todaslasCatAncho.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				catGeneral = 0;
				limpiar();
				// No top-up is requested for the mixed round; the round starts at category 1, and
				// hacerDespues then steps through the others.
				esTodasCat = true;
				confirmarHacerPreguntas(1);

			}

		});
	}

	/**
	 * Resets per-round state before each new round. TOTAL_PREG gets its value here, so it stays 0
	 * until the first category tap.
	 */
	private void limpiar()
	{
		numPreg = 0;
		numAciertos = 0;
		listaAciertos.clear();
		pregunta = null;
		TOTAL_PREG = 6;

		// Mostrar publi si toca
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			Utilidades.gestionarPublicidadCompleta(actividad);
		}

		esTodasCat = false;
		
		fallarPregPorPulsarHome = false;
	}

	/**
	 * Builds the confirmation text and medal for the category, then waits for the user: only
	 * confirming starts the round, while declining leaves the reset state untouched. Category 7
	 * keeps the red-petal default, an unknown number gets the generic pop-up image with an empty
	 * message, and in the mixed round esTodasCat overrides both.
	 */
	private void confirmarHacerPreguntas(final int categoria)
	{
		try
		{
			String mensaje = "";
			final boolean esFut = "fut_es".equalsIgnoreCase(idioma);

			int idMedalla = R.drawable.medalla_petalo_rojo;

			/* poner mensaje y icono dependiendo de la categoria */
			if (esFut)
				switch (categoria)
				{
					case 1:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria1_fut)));
						idMedalla = R.drawable.medalla_petalo_azul;
						break;
					case 2:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria2_fut)));
						idMedalla = R.drawable.medalla_petalo_rosa;
						break;
					case 3:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria3_fut)));
						idMedalla = R.drawable.medalla_petalo_amarillo;
						break;
					case 4:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria4_fut)));
						idMedalla = R.drawable.medalla_petalo_marron;
						break;
					case 5:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria5_fut)));
						idMedalla = R.drawable.medalla_petalo_verde;
						break;
					case 6:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria6_fut)));
						idMedalla = R.drawable.medalla_petalo_naranja;
						break;
					case 7:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria7_fut)));
						break;
					default:
						idMedalla = R.drawable.pop_up_triviados;
						break;
				}
			else
				switch (categoria)
				{
					case 1:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria1)));
						idMedalla = R.drawable.medalla_petalo_azul;
						break;
					case 2:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria2)));
						idMedalla = R.drawable.medalla_petalo_rosa;
						break;
					case 3:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria3)));
						idMedalla = R.drawable.medalla_petalo_amarillo;
						break;
					case 4:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria4)));
						idMedalla = R.drawable.medalla_petalo_marron;
						break;
					case 5:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria5)));
						idMedalla = R.drawable.medalla_petalo_verde;
						break;
					case 6:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria6)));
						idMedalla = R.drawable.medalla_petalo_naranja;
						break;
					case 7:
						mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas,
								(actividad.getString(R.string.categoria7)));
						break;
					default:
						idMedalla = R.drawable.pop_up_triviados;
						break;
				}

			if (esTodasCat)
			{
				mensaje = actividad.getString(R.string.vas_a_iniciar_preguntas_todas);
				idMedalla = R.drawable.pop_up_triviados;
			}

			TrivialConfirmDialog trivialConfirmDialog = TrivialConfirmDialog.newInstance(
					Integer.valueOf(17), mensaje, "", idMedalla);
			trivialConfirmDialog.setOnConfirmarListener(new OnConfirmarListener()
			{
				@Override
				public void onConfirmado()
				{
					// Set before the first question so that leaving the app from here on queues
					// the answers, and so that the check in hacerPregunta passes.
					fallarPregPorPulsarHome = true;
					hacerPregunta(categoria);
				}

				@Override
				public void onRechazado()
				{}
			});
			// Any exception while building or showing the dialog is ignored, so the tap then shows
			// nothing.
			trivialConfirmDialog.show(fm, "confirmar");
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * Loads one question for the category and shows it. Each answer callback records the result
	 * and then either calls this method again for the next question or ends the round. With an
	 * empty store getPreguntaCategoria returns false and nothing is shown here; the batch request
	 * it starts calls back into this method once the questions are stored.
	 */
	private void hacerPregunta(final int categoria)
	{
		try
		{
			if(getPreguntaCategoria(categoria, false))
			{
				// A round already queued by onStop gets no further question.
				if(fallarPregPorPulsarHome)
				{
			
					chat = Chateo.newInstance(pregunta.getPregunta(), pregunta.getRes1(),
							pregunta.getRes2(), pregunta.getRes3(), pregunta.getRes4(), pregunta.getCorrecta());
					chat.setOnRespuestaListener(new OnRespuestaListener()
					{
						@Override
						public void onRepuestaPulsada0()
						{
							// Option 0 is recorded as a miss without comparing it with the correct
							// answer, and numAciertos does not change.
							listaAciertos.add("0");
							hacerDespues();
						}
	
						@Override
						public void onRepuestaPulsada1()
						{
							// getCorrecta is compared with the positions 1 to 4 of res1 to res4; a
							// match adds a hit and any other value a miss.
							if (1 == pregunta.getCorrecta())
							{
								listaAciertos.add("1");
								numAciertos++;
							}
							else
								listaAciertos.add("0");
							hacerDespues();
						}
	
						@Override
						public void onRepuestaPulsada2()
						{
							if (2 == pregunta.getCorrecta())
							{
								listaAciertos.add("1");
								numAciertos++;
							}
							else
								listaAciertos.add("0");
							hacerDespues();
	
						}
	
						@Override
						public void onRepuestaPulsada3()
						{
							if (3 == pregunta.getCorrecta())
							{
								listaAciertos.add("1");
								numAciertos++;
							}
							else
								listaAciertos.add("0");
							hacerDespues();
	
						}
	
						@Override
						public void onRepuestaPulsada4()
						{
							if (4 == pregunta.getCorrecta())
							{
								listaAciertos.add("1");
								numAciertos++;
							}
							else
								listaAciertos.add("0");
							hacerDespues();
	
						}
	
						private void hacerDespues()
						{
							// The test uses numPreg as traced at its field: below 6 another
							// question follows, at 6 the seven answers are uploaded.
							if (numPreg < TOTAL_PREG)
							{
								numPreg++;
	
								if (esTodasCat)
								{
									int otraCat;
									// The mapping forms a single cycle through the seven
									// categories starting at 1: 1 goes to 6, 6 to 2, 2 to 4, 4 to
									// 5, 5 to 3, 3 to 7, and 7 falls to the default, which leads
									// back to 1. Seven questions therefore cover each category
									// exactly once.
									switch (categoria)
									{
										case 1:
											otraCat = 6;
											break;
										case 2:
											otraCat = 4;
											break;
										case 3:
											otraCat = 7;
											break;
										case 4:
											otraCat = 5;
											break;
										case 5:
											otraCat = 3;
											break;
										case 6:
											otraCat = 2;
											break;
										default:
											otraCat = 1;
											break;
									}
									hacerPregunta(otraCat);
								}
								else
								{
									hacerPregunta(categoria);
								}
							}
	
							else
							{
								// Enviar estadisticas al servidor
								if (esTodasCat)
								{
									// The mixed round reports category 0, so the stats are split
									// by answer index.
									guardarRespuestasServidor(0);
								}
								else
									guardarRespuestasServidor(categoria);
							}
						}
	
					});
					chat.show(fm, "pregunta");
			
				}
			}
		
		}
		catch (Exception e)
		{
			// Any failure while preparing the question closes the loading dialog, which is open
			// when this runs from the batch callback, and shows the exception message.
			mTrivialProgressDialog.dismissAllowingStateLoss();
			TrivialAlertDialog.newInstance(Integer.valueOf(1), e.getMessage()).show(fm, "error");
		}
	}

	/**
	 * Turns listaAciertos into per-category hit and miss strings and uploads them. For category 3
	 * with answers 1,0,1,1,0,1,1, aciertosCat3 ends at 5 and fallosCat3 at 2, and every other
	 * category is sent as "0". In the mixed round each index only sets its own category's hit or
	 * miss field to "1" and leaves the other one of that pair unset.
	 */
	private void guardarRespuestasServidor(final int cat)
	{
		EstadisPartidaActual partArchivo = new EstadisPartidaActual();
		partArchivo.setIdUsuario(idUsuario);
		partArchivo.setIdioma(idioma);

		Integer fallosCat1 = 0;
		Integer fallosCat2 = 0;
		Integer fallosCat3 = 0;
		Integer fallosCat4 = 0;
		Integer fallosCat5 = 0;
		Integer fallosCat6 = 0;
		Integer fallosCat7 = 0;

		Integer aciertosCat1 = 0;
		Integer aciertosCat2 = 0;
		Integer aciertosCat3 = 0;
		Integer aciertosCat4 = 0;
		Integer aciertosCat5 = 0;
		Integer aciertosCat6 = 0;
		Integer aciertosCat7 = 0;

		for (int i = 0; i < listaAciertos.size(); i++)
		{
			if (listaAciertos.get(i).equals("0"))// fallo
			{
				switch (cat)
				{
					// todas las categorias: cada pregunta cuenta para una categoria distinta
					case 0:
						// In a mixed round the questions come in category order 1, 6, 2, 4, 5,
						// 3, 7: answer i sets only the slot of its category, to "1", in either
						// the miss or the hit fields; the fields for the other slots are not set here.
						switch (i)
						{
							case 0:
								partArchivo.setFallosCat1("1");
								break;
							case 1:
								partArchivo.setFallosCat6("1");
								break;
							case 2:
								partArchivo.setFallosCat2("1");
								break;
							case 3:
								partArchivo.setFallosCat4("1");
								break;
							case 4:
								partArchivo.setFallosCat5("1");
								break;
							case 5:
								partArchivo.setFallosCat3("1");
								break;
							case 6:
								partArchivo.setFallosCat7("1");
								break;
						}
						break;
					case 1:
						fallosCat1++;
						break;
					case 2:
						fallosCat2++;
						break;
					case 3:
						fallosCat3++;
						break;
					case 4:
						fallosCat4++;
						break;
					case 5:
						fallosCat5++;
						break;
					case 6:
						fallosCat6++;
						break;
					case 7:
						fallosCat7++;
						break;
				}
			}
			else
			{
				switch (cat)
				{
					case 0:
						switch (i)
						{
							case 0:
								partArchivo.setAciertosCat1("1");
								break;
							case 1:
								partArchivo.setAciertosCat6("1");
								break;
							case 2:
								partArchivo.setAciertosCat2("1");
								break;
							case 3:
								partArchivo.setAciertosCat4("1");
								break;
							case 4:
								partArchivo.setAciertosCat5("1");
								break;
							case 5:
								partArchivo.setAciertosCat3("1");
								break;
							case 6:
								partArchivo.setAciertosCat7("1");
								break;
						}
						break;
					case 1:
						aciertosCat1++;
						break;
					case 2:
						aciertosCat2++;
						break;
					case 3:
						aciertosCat3++;
						break;
					case 4:
						aciertosCat4++;
						break;
					case 5:
						aciertosCat5++;
						break;
					case 6:
						aciertosCat6++;
						break;
					case 7:
						aciertosCat7++;
						break;
				}
			}
		}
		// Only single-category rounds copy the counters; in the mixed round the counters all stay
		// 0 and are not written, so the fields hold only what the index switch set.
		if (cat != 0)
		{
			partArchivo.setFallosCat1(fallosCat1 + "");
			partArchivo.setFallosCat2(fallosCat2 + "");
			partArchivo.setFallosCat3(fallosCat3 + "");
			partArchivo.setFallosCat4(fallosCat4 + "");
			partArchivo.setFallosCat5(fallosCat5 + "");
			partArchivo.setFallosCat6(fallosCat6 + "");
			partArchivo.setFallosCat7(fallosCat7 + "");

			partArchivo.setAciertosCat1(aciertosCat1 + "");
			partArchivo.setAciertosCat2(aciertosCat2 + "");
			partArchivo.setAciertosCat3(aciertosCat3 + "");
			partArchivo.setAciertosCat4(aciertosCat4 + "");
			partArchivo.setAciertosCat5(aciertosCat5 + "");
			partArchivo.setAciertosCat6(aciertosCat6 + "");
			partArchivo.setAciertosCat7(aciertosCat7 + "");
		}

		try
		{
			// This local fm shadows the field of the same name; both come from the same activity.
			final FragmentManager fm = actividad.getSupportFragmentManager();
			mTrivialProgressDialog = TrivialProgressDialog.newInstance(actividad
					.getString(R.string.buscando___));
			mTrivialProgressDialog.show(fm, "cargando");

			HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener()
			{
				@Override
				public void onRepuestaServidor(RespuestaServidor respuestaServidor)
				{
					
					//Ya no necesitamos guardar en el fichero el intento actual
					fallarPregPorPulsarHome = false;
					
					try
					{
						// Cerrar dialogo
						mTrivialProgressDialog.dismissAllowingStateLoss();
					}
					catch (Exception e)
					{}

					// On success the message follows numAciertos: 0 gives aciertos_0, 1 or 2
					// aciertos_1, 3 or 4 aciertos_2, 5 or 6 aciertos_3, and 7 aciertos_4. With 4
					// hits the alert reads the has_acertado text, then " 4.", a line break and the
					// aciertos_2 text.
					if (respuestaServidor.isCorrecto())
					{
						int mensaje = R.string.aciertos_0;

						switch (numAciertos)
						{
						/* 0 aciertos */

						case 0:
							mensaje = R.string.aciertos_0;
							break;

						case 1:
						case 2:
							mensaje = R.string.aciertos_1;
							break;

						case 3:
						case 4:
							mensaje = R.string.aciertos_2;

							break;

						case 5:
						case 6:
							mensaje = R.string.aciertos_3;
							break;

						/* acertar todo */

						case 7:
							mensaje = R.string.aciertos_4;
							break;
						}
						
						
						Utilidades.gestionarPublicidadCompleta(actividad);
						
						// The round's category is passed to the alert as well, 0 for a mixed
						// round.
						TrivialAlertDialog
								.newInstance(Integer.valueOf(22),
										actividad.getString(R.string.has_acertado) + " " + numAciertos
												+ ".\n" + actividad.getString(mensaje), Integer.valueOf(cat),
										false,
										false)
								.show(fm, "error");
					}
					else
					{
						
						try
						{							
							// A rejected upload queues the same answers and category in the file
							// onStop writes to; the flag was already cleared above, so onStop will
							// not queue them again.
							FicheroPeticionesJugarSolo.insertarPeticion(idUsuario, idioma, cat,
									listaAciertos, actividad);
						}
						catch (Exception e)
						{
							
						}
					}
				}// onRespuestaServidor
			});// Listener

			// The request is asynchronous; everything after the reply happens in the listener
			// above.
			hacerPeticion.hacerPeticionServidor("actualizar_estadis_jugar_solo",
					partArchivo, actividad);

		}
		catch (Exception e)
		{}
	}

	/**
	 * Returns true with pregunta loaded from the local store, or false when no question can be
	 * given yet. Below 10 stored questions it also asks the server for a batch: with 3 stored it
	 * still loads one of them at once, but with 0 it returns false and leaves the next step to the
	 * batch callback. An exception also gives false, which hacerPregunta treats like an empty
	 * store.
	 */
	private boolean  getPreguntaCategoria(int categoria, boolean esPrimeraVez)
	{
		try
		{
			int numPreguntas = FicheroPreguntas.comprobarNumeroPreguntas(categoria, actividad,
					idioma);
			
			// Mirar si tenemos preguntas suficientes
			if (numPreguntas < 10)
			{				
				// The request is not awaited, so numPreguntas still holds the count from before
				// the request.
				obtenerGrupoPreguntas(categoria, numPreguntas, esPrimeraVez);
				
				if(numPreguntas == 0)
					return false;
			}
			
			pregunta = FicheroPreguntas.getPregunta(categoria, actividad, idioma);	
			
			return true;
		}
		catch (Exception e)
		{

			return false;
		}
	}

	/**
	 * The progress dialog, the error alerts and the restart of the round all depend on
	 * numPreguntas being 0, since only then is the player waiting; with questions left the fetch
	 * runs in the background and its failures are not shown.
	 */
	private void obtenerGrupoPreguntas(final int categoria, final int numPreguntas, final boolean esPrimeraVez)
	{
		try
		{
			if(numPreguntas == 0)
				mTrivialProgressDialog.show(fm, "cargando");
		
			final GrupoPreguntas preguntas = new GrupoPreguntas();

			final HacerPeticion hacerPeticion = new HacerPeticion();
			hacerPeticion.setListener(new OnRespuestaServidorListener()
			{
				@Override
				public void onRepuestaServidor(RespuestaServidor respuestaServidor)
				{
					if(numPreguntas == 0)
						mTrivialProgressDialog.dismissAllowingStateLoss();

					if (respuestaServidor.isCorrecto())
					{
						try
						{
							// A reply marked correct whose message equals error_grupo_preguntas is
							// handled as no batch available.
							if (!respuestaServidor.getMensaje().equals(
									actividad.getString(R.string.error_grupo_preguntas)))
							{
								// Insertar preguntas en el fichero
								FicheroPreguntas.insertarPreguntas(preguntas, actividad, idioma);

								// Only a fetch started by hacerPregunta (esPrimeraVez false) for
								// an empty store resumes the round here; a top-up from a category
								// tap only stores the batch.
								if(numPreguntas == 0 && !esPrimeraVez)
									hacerPregunta(categoria);
							}
							else
							{
								//si no habia preguntas mostrar mensaje de error
								if(numPreguntas == 0)
									TrivialAlertDialog.newInstance(Integer.valueOf(1),
											respuestaServidor.getMensaje()).show(fm, "error");
							}
						}
						catch (Exception e)
						{

						}
					}
					//Error
					else
					{
						//si no habia preguntas mostrar mensaje de error
						if(numPreguntas == 0)
							TrivialAlertDialog.newInstance(Integer.valueOf(1),
									respuestaServidor.getMensaje()).show(fm, "error");
					}
				}
			});

			// These fields are set before the send below, and the success callback inserts this
			// same instance.
			preguntas.setIdUsuario(idUsuario);
			preguntas.setIdioma(idioma);
			preguntas.setCategoria(categoria);
			
			hacerPeticion.hacerPeticionServidor("dame_grupo_preguntas", preguntas, actividad);
		}
		catch (Exception e1)
		{
		}
	}

}
