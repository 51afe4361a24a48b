/*
 * Holds a built-in catalogue of ready-made prompts, grouped by topic, and a composable picker that
 * hands the chosen prompt to its caller through onPick. The picker first reads a cached JSON
 * config from private preferences, then replaces it with whatever fetchIdeas returns. A non-empty
 * group list from that config is used; otherwise the built-in ideaGroups are shown. Chips choose a
 * group by index and cards send an Idea to onPick, while optional banners show a pending-directory
 * count, which opens RuntimeDirectoryDialog, and a daily idea from the config.
 */
package app.actions

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Daftar ide bawaan, dipakai bila tidak ada konfigurasi ide tersimpan. */
val ideaGroups = listOf(
    IdeaGroup(
        name = "Website",
        note = null,
        ideas = listOf(
            Idea(
                "Toko online",
                "Buatkan website toko online sederhana untuk usahaku: katalog produk dengan foto dan harga, keranjang, dan tombol pesan lewat WhatsApp. Rapi di HP.",
            ),
            Idea(
                "Landing page usaha",
                "Buatkan landing page usaha: nama usaha, layanan, keunggulan, testimoni, peta lokasi, dan tombol kontak WhatsApp.",
            ),
            Idea(
                "Portofolio",
                "Buatkan website portofolio pribadi dengan profil singkat, galeri karya, dan formulir kontak.",
            ),
        ),
    ),
    IdeaGroup(
        name = "Bot WhatsApp",
        note = "Bot berjalan dari HP ini. Biarkan aplikasi tetap aktif.",
        ideas = listOf(
            Idea(
                "Auto balas",
                "Buatkan bot WhatsApp auto balas yang jalan di HP ini pakai Node.js dan Baileys. " +
                        "Login dengan kode pairing nomor WhatsApp-ku (tanyakan nomornya ke aku). " +
                        "Balas otomatis kata kunci: harga, alamat, jam buka. " +
                        "Daftarkan supaya bot otomatis jalan lagi saat aplikasi dibuka.",
            ),
            Idea(
                "CS pintar dengan AI",
                "Buatkan bot WhatsApp customer service yang menjawab pakai AI Sitecraft " +
                        "(API https://router.sitecraft.example/v1, model bw-swift, kunci ambil dari auth.json OpenCode di HP ini). " +
                        "Beri bot pengetahuan dari file info-toko.md yang bisa aku ubah sendiri. " +
                        "Jalan dari HP ini dan otomatis jalan lagi saat aplikasi dibuka.",
            ),
            Idea(
                "Pengingat & broadcast",
                "Buatkan bot WhatsApp pengingat: aku bisa kirim '/ingatkan 08:00 minum obat' " +
                        "dan bot mengirim pesan tepat waktu, plus perintah '/broadcast' untuk kirim pesan " +
                        "ke daftar nomor di file kontak.txt dengan jeda aman.",
            ),
            Idea(
                "Katalog & pesanan",
                "Buatkan bot WhatsApp katalog: pelanggan ketik 'menu' lalu mendapat daftar produk " +
                        "dan harga dari file JSON, lalu bisa pesan dengan format 'pesan <nama produk> <jumlah>'. " +
                        "Pesanan disimpan ke SQLite.",
            ),
        ),
    ),
    IdeaGroup(
        name = "Bot Telegram",
        note = "Bot berjalan dari HP ini. Biarkan aplikasi tetap aktif.",
        ideas = listOf(
            Idea(
                "Customer service",
                "Buatkan bot Telegram customer service pakai Node.js yang jalan di HP ini. " +
                        "Tanyakan dulu token bot dari @BotFather ke aku. " +
                        "Bot punya menu tombol: produk, harga, cara order, hubungi admin.",
            ),
            Idea(
                "Asisten AI pribadi",
                "Buatkan bot Telegram asisten AI pribadi yang menjawab pakai AI Sitecraft " +
                        "(API https://router.sitecraft.example/v1, model bw-swift, kunci dari auth.json OpenCode di HP ini). " +
                        "Hanya membalas user ID Telegram-ku, simpan riwayat obrolan singkat.",
            ),
            Idea(
                "Toko digital",
                "Buatkan bot Telegram toko produk digital: menu tombol katalog, keranjang, " +
                        "total harga, lalu kirim rekap pesanan ke admin. Data produk dari file JSON yang mudah kuubah.",
            ),
            Idea(
                "Pantau website",
                "Buatkan bot Telegram yang mengecek website-ku tiap 5 menit dan mengirim pesan " +
                        "bila website mati atau lambat, plus perintah /status.",
            ),
            Idea(
                "Catat pengeluaran",
                "Buatkan bot Telegram pencatat pengeluaran: '/catat 25000 makan' menyimpan data ke SQLite, " +
                        "'/laporan' menampilkan total hari ini dan bulan ini.",
            ),
        ),
    ),
    IdeaGroup(
        name = "HP jadi server",
        note = "HP harus tetap menyala dan terhubung internet.",
        ideas = listOf(
            Idea(
                "Website online dari HP",
                "Jadikan HP ini server: jalankan website di folder proyek ini terus-menerus di latar belakang, " +
                        "lalu buat bisa dibuka dari internet pakai Cloudflare Tunnel dan beri aku alamat publiknya.",
            ),
            Idea(
                "API sederhana",
                "Buatkan API sederhana dengan Node.js (Express) dan SQLite untuk data produk " +
                        "(tambah, ubah, hapus, daftar), jalankan terus di HP ini, dan beri contoh cara memanggilnya.",
            ),
        ),
    ),
    IdeaGroup(
        name = "Game & alat",
        note = null,
        ideas = listOf(
            Idea(
                "Game ular",
                "Buatkan game ular yang bisa dimainkan di HP dengan kontrol geser dan skor tertinggi.",
            ),
            Idea(
                "Catatan keuangan",
                "Buatkan aplikasi web catatan keuangan harian yang datanya tersimpan di HP, " +
                        "dengan grafik pengeluaran per kategori.",
            ),
            Idea(
                "Kasir sederhana",
                "Buatkan aplikasi kasir sederhana di HP: daftar produk, keranjang, hitung kembalian, riwayat transaksi harian, dan cetak struk sebagai gambar.",
            ),
            Idea(
                "Kuis interaktif",
                "Buatkan game kuis pilihan ganda tentang pengetahuan umum Indonesia dengan skor, waktu, dan papan peringkat lokal.",
            ),
            Idea(
                "Kalkulator harga jual",
                "Buatkan kalkulator harga jual: isi modal, margin keuntungan, dan ongkir, lalu tampilkan harga jual yang disarankan.",
            ),
        ),
    ),
)

/** Tampilkan opsi ide. Tap → isi kotak chat.
 *  Konfigurasi ide tersimpan dipakai bila ada; bila tidak, pakai daftar bawaan (ideaGroups). */
@Composable
internal fun IdeaPicker(onPick: (Idea) -> Unit) {
    // Index of the selected group chip, kept in saved state so it survives recreation. Because it
    // can outlive the list it indexes, it is clamped before use below.
    var selected by rememberSaveable { mutableIntStateOf(0) }
    val context = LocalContext.current
    var config by remember {
        // The cached config is read once, when the picker enters composition, from key json in a
        // private preference file. A missing key gives null, so the built-in groups are shown
        // until the fetch finishes.
        val json = context.getSharedPreferences("bangunweb_ide", Context.MODE_PRIVATE).getString("json", null)
        // JSON tersimpan yang rusak diabaikan.
        mutableStateOf(json?.let { runCatching { IdeRepository.parseIdeConfig(JSONObject(it)) }.getOrNull() })
    }
    // Runs once while the picker stays in composition, and whatever fetchIdeas returns replaces
    // the cached value. A null result therefore sends the list back to the built-in groups, and
    // nothing here writes the fetched config back to preferences.
    LaunchedEffect(Unit) { config = withContext(Dispatchers.IO) { IdeRepository.fetchIdeConfig(context) } }

    // Config groups are copied into the same IdeaGroup and Idea shapes the built-in list uses,
    // with title becoming name and prompt the second Idea argument. An empty list counts as
    // absent, so groups is never empty.
    val groups = config?.groups
        ?.takeIf { it.isNotEmpty() }?.map { g ->
            IdeaGroup(g.name, g.note, g.ideas.map { idea -> Idea(idea.title, idea.prompt) })
        } ?: ideaGroups
    // Clamping keeps a saved index usable when the list shrinks. With selected = 4 and three
    // fetched groups, the group at index 2 is shown, yet no chip looks selected because none has
    // index 4. Since groups is never empty, lastIndex is at least 0 and coerceIn cannot throw.
    val group = groups[selected.coerceIn(0, groups.lastIndex)]
    val daily = config?.daily
    // Only compared with zero below; a positive count adds a tappable notice at the top of the
    // column.
    val pendingCount = rememberPendingDirectoryCount()
    var editDirs by rememberSaveable { mutableStateOf(false) }
    // The dialog is driven by a saved flag, so it reappears after recreation; its onDismiss is the
    // only place the flag is cleared.
    if (editDirs) {
        RuntimeDirectoryDialog(onDismiss = { editDirs = false })
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Tapping the notice sets editDirs, which shows RuntimeDirectoryDialog on the next
        // recomposition.
        if (pendingCount > 0) {
            Surface(
                onClick = { editDirs = true },
                modifier = Modifier.fillMaxWidth(),
                shape = CardShape,
                color = MaterialTheme.colorScheme.primaryContainer,
            ) { PendingDirectoryNotice(pendingCount) }
        }
        // The daily suggestion is optional in the config. When present it is passed to onPick as a
        // new Idea built from its title and prompt, although only the title is shown.
        if (daily != null) {
            Surface(
                onClick = { onPick(Idea(daily.title, daily.prompt)) },
                modifier = Modifier.fillMaxWidth(),
                shape = CardShape,
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)),
            ) { Text("✨ ${daily.title}", textAlign = TextAlign.Start) }
        }
        Text(
            "Mau buat apa?",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // The chip row scrolls sideways, so any number of fetched groups fits. Tapping a chip
        // stores its index, and the recomposition swaps the cards below.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            groups.forEachIndexed { index, g ->
                FilterChip(
                    selected = index == selected,
                    onClick = { selected = index },
                    label = { Text(g.name) },
                )
            }
        }
        // Each card hands the whole Idea to onPick; only its title is shown, and the prompt
        // travels with it.
        group.ideas.forEach { idea ->
            Surface(
                onClick = { onPick(idea) },
                modifier = Modifier.fillMaxWidth(),
                shape = CardShape,
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            ) {
                Text(idea.title, textAlign = TextAlign.Start)
            }
        }
        // Only groups with a note show it, together with a button that passes the context to
        // openKeepAliveSettings. In the built-in list these are the two bot groups and the
        // phone-server group.
        group.note?.let {
            Text(
                it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            FilledTonalButton(onClick = { AppActions(context, 2)() }) { Text("⚙ Info") }
        }
    }
}
